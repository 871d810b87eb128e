package com.zenreren.dbfc.mng.base.client.email;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The servlet is reached at "EmailSrv" relative to the module base URL, so the server mapping must
 * use that path. Result arrays are read through their first element only, and an empty or null
 * array is treated as no response.
 */
@RemoteServiceRelativePath("EmailSrv")
public interface EmailService extends RemoteService {
	
	// EmailServer services --------------------------------------------------------------------------------------------
	
	/**
	 * Browse EmailServer List
	 * @param inputOutput
	 * @return
	 */
	EmailSerial.ServerItem[] getServerList(int inputOutput);
	
	/**
	 * Browse EmailServer params and available protocols
	 * @param idDbfcEmailServer
	 * @param inputOutput
	 * @return
	 */
	EmailSerial.ServerItem[] getServerParams(int idDbfcEmailServer, int inputOutput);
	
	/**
	 * Set EmailServer params
	 * @param serverItem
	 * @return
	 */
	EmailSerial.Result[] setServerParams(EmailSerial.ServerItem serverItem);

	/**
	 * Delete EmailServer
	 * @param IdDbfcEmailServer
	 * @return
	 */
	EmailSerial.Result[] serverDelete(int IdDbfcEmailServer);

	// EmailAccount services -------------------------------------------------------------------------------------------

	/**
	 * Browse your EmailAccount List
	 * @param idDbfcEmailServer
	 * @return
	 */
	EmailSerial.AccountItem[] getAccountList(int idDbfcEmailServer);
	
	/**
	 * Browse your EmailAccount parameters
	 * @param idDbfcEmailAccount
	 * @param inputOutput
	 * @return
	 */
	EmailSerial.AccountItem[] getAccountParams(int idDbfcEmailAccount, int inputOutput);
	
	/**
	 * Create EmailAccount or save EmailAccount params
	 * @param mailAccount
	 * @return
	 */
	EmailSerial.Result[] setAccountParams(EmailSerial.AccountItem mailAccount);
	
	/**
	 * Delete EmailAccount
	 * @param idDbfcEmailAccount
	 * @return
	 */
	EmailSerial.Result[] accountDelete(int idDbfcEmailAccount);


}
