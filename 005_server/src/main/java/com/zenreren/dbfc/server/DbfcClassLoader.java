/*
 * Loads application classes through a single URLClassLoader that can read class files starting
 * with a secure prefix and decrypt them before defining them. createStartClassLoader builds the
 * one allowed instance over the thread's context loader and installs it as the context loader.
 * loadClass asks the parent first, but tries its own findClass when the parent defined the class
 * itself, and falls back to the system loader. findClass reads the resource bytes and passes them
 * through decrypt. decrypt returns plain class files unchanged and checks the length and CRC of
 * decrypted ones.
 */
package com.zenreren.dbfc.server;

import com.zenreren.dbfc.security.ClassLoadingSecurity;
import com.zenreren.dbfc.security.CryptoUtils;
import com.zenreren.dbfc.security.EncryptClass;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * DbfcClassLoader - DbfC class loader with the ability to load encrypted classes.
 */
public final class DbfcClassLoader extends URLClassLoader {


	/**
	 * Counts constructions across the JVM; once the count passes one, the constructor throws, so a
	 * second loader cannot be built.
	 */
	private static int newObjCnt = 0;

	public DbfcClassLoader(ClassLoader parent,URL classpathUrl) throws MalformedURLException {
		super(new URL[] { classpathUrl }, parent);
		// The parent is checked only after super, which must come first; loadClass relies on
		// getParent being non-null.
		if (parent == null) {
			throw new IllegalArgumentException(
					"DbfcClassLoader::constructor::DbfcClassLoader requires a non-null delegation parent");
		}
		
		++newObjCnt;
		if (newObjCnt > 1)
		{
			throw new RuntimeException("DbfcClassLoader::constructor::Only one instance should be created::"); 
		}
		
	}

	@Override
	public void addURL(URL url) {
		super.addURL(url);
	}

	
	public static DbfcClassLoader createStartClassLoader() {
		DbfcClassLoader startAppLoader = null;
		try {

			URL url = new URL("file://.");
			
			// A second call fails the constructor's one-instance check with a RuntimeException
			// that this catch does not handle; a MalformedURLException leaves the result null.
			startAppLoader = new DbfcClassLoader(Thread.currentThread().getContextClassLoader(),url);
			Thread.currentThread().setContextClassLoader(startAppLoader);
			
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return startAppLoader;
	}
	
	@Override
	public synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {

		StringBuilder errStr = new StringBuilder();
		Class<?> found = null;
		
		found = findLoadedClass(name);
		
		if (found == null)
		{
			Class<?> parentsVersion = null;
	    
			try {
				parentsVersion = getParent().loadClass(name);
				// The parent's class is taken directly only when some other loader defined it. If
				// the parent defined it itself, findClass is tried first and the parent's class is
				// kept as a fallback.
				if (parentsVersion.getClassLoader() != getParent()) // in case classFormatErrors triggers AppClassLoader/ExtClsLdr to load it
				{
					found = parentsVersion;
				}
			}
			catch (ClassNotFoundException ignore) {
				errStr.append("::ClassNotFoundException=" + ignore.getMessage());
			}
			catch (ClassFormatError ignore) {
				errStr.append("::ClassFormatError=" + ignore.getMessage());
			}

			if (found == null)
			{
				// try to load it ourselves
				try {
					// findClass throws when the resource is missing or unreadable or decrypt
					// rejects it; in each case the parent's class, possibly null, is used.
					found = findClass(name);
				} catch (ClassNotFoundException ignore) {
					// fall back to the parent's version
					found = parentsVersion;
					errStr.append("::ClassNotFoundException=" + ignore.getMessage());
				}
			}
		}
		
		if (found == null)
		{
		 	//from System classLoader:
		 	found = ClassLoader.getSystemClassLoader().loadClass(name);
		}
		 	
	 	if (found == null)
		{
			throw new RuntimeException("DbfcClassLoader::loadClass::Class not found: "+name+"\n"+"::resolve="+resolve+"\n"+"::errStr="+errStr.toString());
		}
		
  	    // link the class
		if (resolve) {
			resolveClass(found);
		}
		return found;
	}
	
	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		// For example, com.a.B becomes com/a/B.class; getResource searches the parent chain before
		// this loader's URLs.
		final String classResource = name.replace('.', '/') + ".class";
		final URL url = getResource(classResource);
		InputStream in = null;
		if (url != null) {
			try {
				in = url.openStream();
				byte[] classBytes = readFully(in);
				classBytes = decrypt(classBytes,name);
				if (classBytes == null) {
					throw new ClassNotFoundException(name);
				}
				return defineClass(name, classBytes, 0, classBytes.length);
			} catch (IOException e) {
				// ignore
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
		throw new ClassNotFoundException(name);
	}
	
	private byte[] decrypt(byte _inData[],String name) {
		byte inData[] = _inData;
		byte outData[] = null;
		
		int prefLen = ClassLoadingSecurity.getSecureClassPrefixLength();
		
		boolean encryptedClass = false;
		
		// Data no longer than the prefix, and data without the prefix, are returned unchanged, so
		// ordinary class files load as they are.
		if (inData !=null && inData.length > prefLen) {
		
			encryptedClass = ClassLoadingSecurity.checkSecureClassPrefix(inData);
			if (encryptedClass) {

				int notInitedCnt = 0;
	
				do {
					
					// While the key table is not ready, the else branch waits a second and
					// retries; after eleven failed checks the loop ends and the JVM exits.
					if (ClassLoadingSecurity.isEncKeyTabInitialized()) {

						// header: content length, CRC, key number, encryption time
						int offset = 0;
						// Header fields follow the prefix. With prefix length p, content length is
						// at p to p+4, CRC at p+4 to p+12, key number at p+12 to p+16 and
						// encryption time at p+16 to p+24.
						offset = prefLen;

						int contentCntStart = offset;
						offset += 4;
						int contentCntEnd = offset;

						byte[] contentCntArray = subbytes(inData, contentCntStart, contentCntEnd);

						int crcStart = offset;
						offset += 8;
						int crcEnd = offset;
						byte[] crcArray = subbytes(inData, crcStart, crcEnd);

						int encKeyNoStart = offset;
						offset += 4;
						int encKeyNoEnd = offset;

						byte[] encKeyNoArray = subbytes(inData, encKeyNoStart, encKeyNoEnd);

						int encTimeStart = offset;
						offset += 8;
						int encTimeEnd = offset;
						byte[] encTimeArray = subbytes(inData, encTimeStart, encTimeEnd);
						
						int contentCnt = (int) EncryptClass.byteArrayToInt(contentCntArray);
						long crc = (long) EncryptClass.byteArrayToLong(crcArray);
						
						int encKeyNo = (int) EncryptClass.byteArrayToInt(encKeyNoArray);
						
						long encTime = (long) EncryptClass.byteArrayToLong(encTimeArray);

						long maxRollbackTime = 0;
						encTime += maxRollbackTime;
						
						// The encrypted content starts at the header length reported by
						// ClassLoadingSecurity, not at the offset computed above.
						byte[] cntData = subbytes(inData, ClassLoadingSecurity.getHeaderLen());
						
						try 
						{ 
							 // A thrown exception is printed and leaves outData null, which the
							 // next check turns into a null return.
							 outData = CryptoUtils.decrypt(cntData, encKeyNo);
							
						}
						catch (Exception e) {						
							e.printStackTrace();
							System.out.println(e.getMessage() );
						}
						 
						
						if (outData == null) {
							System.out.println("CRITICAL ERROR::outData==null" );
							return null;
						}
						
						// The decrypted size must equal the stored content length and its CRC32
						// the stored CRC. Any mismatch returns null, which findClass turns into
						// ClassNotFoundException.
						if (outData.length != contentCnt) {
							System.out.println("CRITICAL ERROR::outData.length!=contentCnt"+"::outData.length="+outData.length+"::contentCnt="+contentCnt );
							return null;
						}
						
						long decCrc = EncryptClass.getCrc32(outData);
						
						if (decCrc != crc) {
							System.out.println("CRITICAL ERROR::decCrc!=crc"+"::decCrc="+decCrc+"::crc="+crc );
							outData = null;
						}
						
						return outData;
					}
					else {
						
						++notInitedCnt;
						
						System.out.println("EncKeyTab is not yet initialized.::Called for class: "+name+"::"+notInitedCnt+"::");
						
						
						try {
			          		// Prints the current call stack on one line to show which class load
			          		// is waiting for the key table.
			          		StackTraceElement[] st = Thread.currentThread().getStackTrace();
			          		if (st != null) for(int idx=0;idx<st.length;++idx){
		          				if (st[idx] != null) {
		          					if (st[idx].getMethodName()!=null) {
		          						System.out.print("  "+st[idx].getMethodName()+" ["+st[idx].getLineNumber()+"] "+st[idx].getClassName()+" "+ st[idx].getFileName());
		          					}
		          				}
			          		}
							
						}
						catch (Exception ignore) {
							
						}
						System.out.println("");
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
					
				}
				while(notInitedCnt<=10);
				
				// Reached only when the key table stayed uninitialized through every retry; this
				// ends the JVM with status 0.
				System.exit(0);
				return null;
				
			} //encrypted class
			
			else {
				outData = inData;
			}
			
		} // min data length
		else {
			outData = inData;
		}
		
		return outData;
	}
	
	private byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int read;
		// Copies the stream in 8 KB chunks until read reports end of stream.
		while ((read = in.read(chunk)) > 0) {
			out.write(chunk, 0, read);
		}
		return out.toByteArray();
	}
	
	/**
	 * Copies the bytes from index {@code begin} to the end of the array into a new byte array.
	 * @param b source array
	 */
	private byte[] subbytes(byte[] b,int begin) {
	      int end = b.length;
	      return subbytes(b,begin,end);

	}

	/**
	 * Copies the bytes from index {@code begin} (inclusive) to {@code end} (exclusive) into a new byte array.
	 * @param b source array
	 */	
	private byte[] subbytes(byte[] b,int begin, int end) {
	    // The size is end - begin; if begin is past end, the size is negative and array creation
	    // throws NegativeArraySizeException.
	    byte[] dst = new byte[end - begin];
	    getBytes(b,begin,end,dst, 0);
	    return dst;
	}

	
	/**
	* Copies the bytes from index {@code begin} (inclusive) to {@code end} (exclusive)
	* of {@code src} into {@code dst} starting at {@code index}.
	* @param src - input array
	*/
	private void getBytes(byte[] src, int begin, int end, byte[] dst, int index) {
		System.arraycopy(src, begin, dst, index, end-begin);
	}
	
}
