/*
 * Base GWT servlet for the management services. It gives each servlet instance a DbfcSessionData
 * bound to it, plus static report helpers that print to standard output.
 */
package com.zenreren.dbfc.mng.base.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import javax.servlet.http.HttpServletRequest;

public class DbfcRemoteService extends RemoteServiceServlet {

	private static final long serialVersionUID = -6624447015100350976L;
	public final DbfcSessionData session = new DbfcSessionData(this);
	
	DbfcRemoteService() {}
	
	/**
	 * Makes the current thread's request, otherwise reachable only through the protected getter,
	 * available outside the class.
	 */
	public HttpServletRequest get___ThreadLocalRequest(){
		return this.getThreadLocalRequest();
	}

	public static void report(Exception e){
		report(e,null);
	}
	
	public static void report(String repMsg){
		report(null,repMsg);
	}
	
	public static void report(Exception e,String repMsg){
        if(repMsg!=null)
		  System.out.println(repMsg);
		if(e!=null)
		  System.out.println(e.getMessage());
	}
}
