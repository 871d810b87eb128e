/*
 * Sends a client request pack to a DBfC server over HTTP(S) and loads the server's reply into a
 * response pack. _SendToServer serializes the request, picks a compressed or plain query type from
 * the shared parameters and hands the bytes to _IdHTTP1_Post. That method builds the URL through
 * prepareServerAddress_IdHTTP and sends the bytes through post. It then parses a response header
 * element, records the server version and unwraps the payload. The httpConn instance carries the
 * query type, proxy, address and request and reply buffers between these steps. Static counters
 * and the last downloaded server version are shared by all instances.
 */
package com.zenreren.dbfc.client;

import com.zenreren.dbfc.base.Reports;
import com.zenreren.dbfc.base.TAppVersion;
import com.zenreren.dbfc.base.TDBfCClient;
import com.zenreren.dbfc.base.TDBfCCompression;
import com.zenreren.dbfc.base.TDBfCQueryType;
import com.zenreren.dbfc.base.TDBfCResponseElem;
import com.zenreren.dbfc.base.TDBfCTransactionScheme;
import com.zenreren.dbfc.base.TDBfCTransportPack;
import com.zenreren.dbfc.common.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

@SuppressWarnings("static-access")
public class TClientDBfC extends TDBfCClient{
    //--------------------------------------------------------------------------
    protected TClientDBfCParameters _CDP = null;
    //
    public HttpConn httpConn = new HttpConn();
    //
//CONSTRUCTOR /////////////////////    
    public TClientDBfC(){
        // The parameters must be assigned before _InitParamsFromClientDBfCParameters reads them;
        // the base receives -1 for the database and charset ids and no transaction scheme.
        this._CDP =TClientDBfCParameters.CLIENT_DBFC_PARAMETERS;
        //
        super.initInternalExecute(-1,-1,null);
        // Runs after the base initialization, so the copied default database id and delimiter are
        // the values left in effect.
        _InitParamsFromClientDBfCParameters();
    }
//-CONSTRUCTOR -----------------
//CONSTRUCTOR /////////////////////    
public TClientDBfC(int databaseID){
    this._CDP =TClientDBfCParameters.CLIENT_DBFC_PARAMETERS;
    //
    super.initInternalExecute(databaseID,-1,null);
    _InitParamsFromClientDBfCParameters();
}
//-CONSTRUCTOR -----------------
//CONSTRUCTOR /////////////////////    
public TClientDBfC(int databaseID, int charsetID){
    this._CDP =TClientDBfCParameters.CLIENT_DBFC_PARAMETERS;
    //
    super.initInternalExecute(databaseID,charsetID,null);
    _InitParamsFromClientDBfCParameters();
}
//-CONSTRUCTOR -----------------
//CONSTRUCTOR /////////////////////    
public TClientDBfC(int databaseID, int charsetID, int transSchemeID){
    this._CDP =TClientDBfCParameters.CLIENT_DBFC_PARAMETERS;
    //
    super.initInternalExecute(databaseID,charsetID, TDBfCTransactionScheme.id(transSchemeID));
    _InitParamsFromClientDBfCParameters();
}
//-CONSTRUCTOR -----------------
//--------------------------
private void _InitParamsFromClientDBfCParameters(){
    this._DefaultDatabaseId=this._CDP.getDefaultDatabaseID();
    this._SqlScript_Delimiter=this._CDP.getSqlScript_Delimiter();
}
//--------------------------
//-----------------------
protected boolean _SendToServer(TDBfCTransportPack _TR_RQST_PACK,TDBfCTransportPack _TR_RESP_PACK)
{
    // Returns true only when the post succeeded and a reply stream came back; only then is the
    // reply deserialized into _TR_RESP_PACK.
    boolean HTTP1_Post_TakNie=false;
    InputStream StreamIn[]=new InputStream[1];
    OutputStream StrumienOut=new ByteArrayOutputStream();
    //
    _TR_RQST_PACK.transmission_SaveToStream(2,StrumienOut);
    TDBfCQueryType queryType=TDBfCQueryType.CC_DBFC_QT_0000;
    // The compression flag picks the query type: true gives CC_DBFC_QT_0601, which _IdHTTP1_Post
    // compresses on send and uncompresses on receive, and false gives CC_DBFC_QT_0600, which is
    // sent and read unchanged.
    if(_CDP.getQueryCompression()==true){
        queryType=TDBfCQueryType.CC_DBFC_QT_0601;
    }
    else{
        queryType=TDBfCQueryType.CC_DBFC_QT_0600; 
    }
    //
    this.httpConn.queryType=queryType;
    //
    HTTP1_Post_TakNie= _IdHTTP1_Post(StrumienOut,StreamIn,-1,"");
    //
    if(HTTP1_Post_TakNie==false){
        return false;
    }
    else if(StreamIn[0]==null){
       report("_SendQuestions::Brak odpowiedzi.");
       return false; 
    }
    else{
        _TR_RESP_PACK.transmission_LoadFromStream(2,StreamIn[0]);
        //
        StreamIn=null;
        StrumienOut=null;
        //
        return true;
    }
}
//--------------------------
protected boolean _IdHTTP1_Post(OutputStream StreamOut, InputStream[] StreamIn, int DatabaseID, String ParamText){
    boolean ___Result=true;
    ByteArrayInputStream StrumienIn_X=null;
    //
    if(this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0601 || this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0411 || this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0011 || this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0211 || this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0013 || this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0111 || this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0311 || this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0501){ //compression
        StreamOut=TDBfCCompression.Compression_Compress(StreamOut);
    }
    //
    if(DatabaseID<0){
        DatabaseID=_DefaultDatabaseId;
    }
    // Rebuilds the address and proxy from the current parameters on every post, so changes to
    // server, port or proxy apply from the next request.
    this.prepareServerAddress_IdHTTP();
    String SA=this.httpConn.srvrAddrs+"/?QueryType="+this.httpConn.queryType.id()+"&DatabaseID="+DatabaseID
            +"&Ver="+TAppVersion.AppVersion.getHex()
            ;
    if(ParamText.trim().length()>0){
        SA=SA+ParamText.trim();
    }
    //
    boolean PostOK=false;
    try{
        try{
            this.httpConn.streamOut=StreamOut;
            this.post(SA);
            // The collected reply bytes are wrapped and the buffer is cleared, because
            // writeRetContent appends and the next post must start empty.
            StrumienIn_X=new ByteArrayInputStream(this.httpConn.getRetContent());
            this.httpConn.clearRetContent();
            //
            PostOK=true;
            // Reading one byte proves the reply is not empty; reset then rewinds to position 0,
            // the default mark of a ByteArrayInputStream.
            if(StrumienIn_X == null || (StrumienIn_X.read()<0) ){
                throw new RuntimeException("STRUMIENIN_X_SIZE_EQUAL_0");
            }
            StrumienIn_X.reset();
            PostOK=true;

        }catch(Exception e){
             PostOK=false;
             report(e,"AAAA. Blad:\n\n\n|||"+e.getMessage()+"|||");
        }      
    }catch(Exception X1){
        report(X1,"IdHTTP1_Post::Brak połączenia z serwerem. \n\n"+X1.getMessage());
        ___Result=false;
        return ___Result;
    }
    //
    if(PostOK==false){
        return false;
    }
    //
    this._ResponseElem=new TDBfCResponseElem();
    //
    this._ResponseElem.start_1 = 0;
    this._ResponseElem.start_2 = 0;
    this._ResponseElem.version.setA(0);
    this._ResponseElem.version.setB(0);
    this._ResponseElem.version.setC(0);
    this._ResponseElem.version.setD(0);
    this._ResponseElem.numerUruchomienia = 0;
    this._ResponseElem.numerWywolania = 0;
    if(StrumienIn_X!=null){
        _ResponseElem.transmission_LoadFromStream(StrumienIn_X);
        //
        if( (_ResponseElem.start_1==2587234594L) && (_ResponseElem.start_2==4111999911L) ){ //poprawne obrabianie:
            this._ServerDBfCVersion.set(_ResponseElem.version.getA(),_ResponseElem.version.getB(),_ResponseElem.version.getC(),_ResponseElem.version.getD(),"","");
            // The static downloaded version is replaced only when the server version differs, so
            // it tracks the last server seen by any client.
            if(this._ServerDBfCVersion.equals(this.ServerDBfCVersionDownloaded)==false){
                this.ServerDBfCVersionDownloaded=new TAppVersion(this._ServerDBfCVersion);
            }
            //
            this._ResponseElem.numerUruchomienia=this._ResponseElem.numerUruchomienia;
            this._ResponseElem.numerWywolania=this._ResponseElem.numerWywolania;
            //
            this._crc32_ResponseElem=_ResponseElem.crc32;
            //
            this._SprawdzWersjeSerwera();
        }
    }
    //
    this._crc32_StrumienIn=TDBfCCompression.Compression_GetCrc32(StrumienIn_X);
    // The CRC is compared only when the header supplied a positive value; a mismatch is reported,
    // but processing continues.
    if((this._crc32_ResponseElem>0) && (this._crc32_StrumienIn != this._crc32_ResponseElem) ){
        report("IdHTTP1_Post::Wrong CRC::"+this._crc32_StrumienIn+"::"+this._crc32_ResponseElem+"::");
    }
    //
    try{
        // The payload is uncompressed for the listed query types and cloned otherwise; either way
        // StreamIn[0] receives a new stream.
        if((this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0601) || (this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0411) || (this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0011) || (this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0211) || (this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0012) || (this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0111) || (this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0311) || (this.httpConn.queryType==TDBfCQueryType.CC_DBFC_QT_0501)){ //decompress
            StreamIn[0]=TDBfCCompression.Compression_Uncompress(StrumienIn_X);
        }
        else{
            StreamIn[0]=ByteUtils.inputStreamClone(StrumienIn_X);
        }
    }catch(Exception E){
        report("IdHTTP1_Post::Err no ,daq9j::"+E.getMessage());
    }
    return ___Result;
}
//----- public Download -----

public void DownloadFile(int idPliki,String FileName){DownloadFile(idPliki,FileName,-1);}

/**
 * Each file and directory operation here delegates to TClientDBfC_deprecated and then throws, so
 * none of them returns normally.
 */
public void DownloadFile(int idPliki,String FileName,int DatabaseID){
    TClientDBfC_deprecated.DownloadFile(this, idPliki,FileName,DatabaseID);
    throw new RuntimeException("UNSUPPORTED IN Java VERSION of DBFC CLIENT::DownloadFile");
}
//-----
public void  UploadFile(int idPliki,String FilePath){UploadFile(idPliki,FilePath,-1);}

public void UploadFile(int idPliki,String FilePath,int DatabaseID){
    TClientDBfC_deprecated.UploadFile(this, idPliki,FilePath,DatabaseID);
    throw new RuntimeException("UNSUPPORTED IN Java VERSION of DBFC CLIENT::UploadFile");
}
//-------------------------------------------------------------
public void CreateDir(int idKatalogiOwner){CreateDir(idKatalogiOwner,-1);}

public void CreateDir(int idKatalogiOwner,int DatabaseID){
    TClientDBfC_deprecated.CreateDir(this, idKatalogiOwner,DatabaseID);
    throw new RuntimeException("UNSUPPORTED IN Java VERSION of DBFC CLIENT::CreateDir");
}
//-------------------------------------------------------------
public void RemoveDir(int idKatalogi){RemoveDir(idKatalogi,-1);}

public void RemoveDir(int idKatalogi,int DatabaseID){
    TClientDBfC_deprecated.RemoveDir(this, idKatalogi,DatabaseID);
    throw new RuntimeException("UNSUPPORTED IN Java VERSION of DBFC CLIENT::RemoveDir");
}
//-------------------------------------------------------------
public void RemoveFile(int idPliki){RemoveFile(idPliki,-1);}

public void RemoveFile(int idPliki,int DatabaseID){
    TClientDBfC_deprecated.RemoveFile(this, idPliki,DatabaseID);
    throw new RuntimeException("UNSUPPORTED IN Java VERSION of DBFC CLIENT::RemoveFile");
}
//-------------------------------------------------------------
public int PrepareIdFile(ArrayList<String> DirTree,String FileName){return PrepareIdFile(DirTree,FileName,-1);}
public int PrepareIdFile(ArrayList<String> DirTree,String FileName,int DatabaseID)
{
    TClientDBfC_deprecated.prepareIdPliki(this,DirTree,FileName,DatabaseID);
    throw new RuntimeException("UNSUPPORTED IN Java VERSION of DBFC CLIENT::PrepareIdFile");
}
//----- W E R S J A SERWERA --------------------------
protected void _SprawdzWersjeSerwera(){
    TAppVersion Ver0000=new TAppVersion();
    Ver0000.setZero();
    //
    short CompareLevel=2;
    this._ServerDBfCVersion.setCompareLevel(CompareLevel);
    if((this._ServerDBfCVersion.greaterThen(Ver0000)) && (TAppVersion.AppVersion.greaterThen(Ver0000)) && (this._ServerDBfCVersion.lessThen(TAppVersion.AppVersion))) {
        StringBuilder T=new StringBuilder();
        T.append("Wersja serwera DBfC jest niższa od wersji klienta DBfC.\n");
        T.append("Wersja serwera DBfC: "+this._ServerDBfCVersion.toString(CompareLevel)+"\n");
        T.append("Wersja klienta DBfC: "+TAppVersion.AppVersion.toString(CompareLevel)+"\n");
        T.append("\n");
        T.append("\n");
        T.append("Proszę o zwrócenie się do administratora z prośbą o aktualizację serwera DBfC do wersji: "+TAppVersion.AppVersion.toString(CompareLevel)+"\n");
        //
        if(_CDP.getShowInvalidVersionMessage()==true){
             if(NiskaWersjaSerweraKomunikatLicz<1){
                 report("\n\n"+T);
                 NiskaWersjaSerweraKomunikatLicz++;
             }
        }
        else{
             if(NiskaWersjaSerweraRaportLicz<1){
                 report(T.toString());
                 NiskaWersjaSerweraRaportLicz++;
             }
        }
    }
}
//---------------------------------------------
//-------------------------------------------------------------

//-------------------------------------------------------------
//-------------------------------------------------------------
public static class HttpConn{
    public TDBfCQueryType queryType = TDBfCQueryType.CC_DBFC_QT_0000;
    public java.net.Proxy proxy=null;
    public String srvrAddrs=null;
    public OutputStream streamOut=null;
    //
    private ByteArrayOutputStream retContent=null;
    //
    public void clearRetContent(){
        this.retContent=null;
    }
    //
    public byte[] getRetContent(){
        if(this.retContent!=null){
            return this.retContent.toByteArray();
        }
        else{
           return null;    
        }
    }
    //
    public void writeRetContent(byte[] content){
        if(this.retContent==null){
            this.retContent=new ByteArrayOutputStream();
        }
        try {
           this.retContent.write(content);
        } catch (IOException e) {
           e.printStackTrace();
        }
    }
}
//
private static int NiskaWersjaSerweraKomunikatLicz=0;
//
private static int NiskaWersjaSerweraRaportLicz=0;
//
private static TAppVersion ServerDBfCVersionDownloaded=new TAppVersion();
//
public static void _Zerowanie_ServerDBfCVersionDownloaded(){
   ServerDBfCVersionDownloaded=new TAppVersion();
}

private String toVerifyServer=null;

/**
 * Accepts a host only when it equals toVerifyServer exactly; while that field is null every host
 * is rejected.
 */
public HostnameVerifier allHostsValid = new HostnameVerifier() {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        if(toVerifyServer==null){ return false;}
        //
        if(toVerifyServer.equals(hostname)){
            return true;
        }
        else{
          return false;
        }
    }
};
  
  /**
   * Example: proxy "p" with port 3128 switches to plain http through an HTTP proxy, while an empty
   * proxy name or port 0 keeps https and no proxy.
   */
  private void prepareServerAddress_IdHTTP(){
      //
      boolean  overHttps=true;
      boolean  overProxy=false;
      //
      if(this._CDP==null)throw new RuntimeException("CDP==null");
      //
      if(this._CDP.getProxyServer().trim().length()>0 && this._CDP.getProxyPort()>0){
          overProxy=true; overHttps=false;
      }
      //
      this.httpConn.srvrAddrs="";
      //
      if(overHttps){
          this.httpConn.srvrAddrs="https://";
      }
      else{
          this.httpConn.srvrAddrs="http://";
      }
      //
      this.httpConn.srvrAddrs=this.httpConn.srvrAddrs + this._CDP.getServer()  +":"+this._CDP.getPort()+"/base-communication-canal";
      //
      if(overProxy){
            this.httpConn.proxy=new Proxy(Proxy.Type.HTTP,new InetSocketAddress(this._CDP.getProxyServer(),  this._CDP.getProxyPort()));
      }
      else{
          this.httpConn.proxy=null;
      }
      //
      if(overHttps){
          // Setting the default verifier affects every HttpsURLConnection opened afterwards in the
          // JVM, not only this client's.
          HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
      }
  }
  
//
  private void post(String address){
    // Sends the whole request buffer as one octet-stream POST with a 30 s connect and 180 s read
    // timeout; a non-200 status or an I/O error becomes a RuntimeException, which _IdHTTP1_Post
    // catches.
    try{
        java.net.URL url=new java.net.URL(address);
        java.net.HttpURLConnection conn=(java.net.HttpURLConnection)(this.httpConn.proxy!=null ? url.openConnection(this.httpConn.proxy) : url.openConnection());
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(180000);
        conn.setRequestProperty("Content-Type","application/octet-stream");
        try(OutputStream out=conn.getOutputStream()){
            // The cast requires streamOut to be a ByteArrayOutputStream; any other stream type
            // throws ClassCastException.
            out.write(((ByteArrayOutputStream)this.httpConn.streamOut).toByteArray());
        }
        if(conn.getResponseCode()!=200){
            throw new RuntimeException("post::HTTP "+conn.getResponseCode()+"::"+address);
        }
        try(InputStream in=conn.getInputStream()){
            // The entire body is read at once and appended to the reply buffer that _IdHTTP1_Post
            // then collects.
            this.httpConn.writeRetContent(in.readAllBytes());
        }
    }catch(IOException e){
        throw new RuntimeException("post::"+e.getMessage(),e);
    }
  }
  
  /**
   * Prefixes the message with the class name and swallows any failure of Reports.add, so reporting
   * never throws back to the caller.
   */
  protected void toReport(Exception exp,String repMsg){
    String msg="TClientDBfC::";
    msg=msg+repMsg;
    try{Reports.add(TAppVersion.AppVersion,"clientDBfC", msg,exp);}
    catch(Exception E){}  
  }
}
