package com.zenreren.dbfc.mng.base.client.email;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Asynchronous twin of EmailService, obtained through GWT.create(EmailService.class). GWT RPC
 * requires each method here to match one in EmailService by name and parameters, return void and
 * take an AsyncCallback of the original return type last. A method added to only one interface
 * fails GWT compilation.
 */
public interface EmailServiceAsync {

	// EmailServer services --------------------------------------------------------------------------------------------

	/**
	 * 	Browse your EmailServer List
	 * @param inputOutput
	 * @param callback
	 */
	void getServerList(int inputOutput, AsyncCallback<EmailSerial.ServerItem[]> callback);
	
	/**
	 * Browse your EmailServer parameters
	 * @param idDbfcEmailServer
	 * @param inputOutput
	 * @param callback
	 */
	void getServerParams(int idDbfcEmailServer, int inputOutput, AsyncCallback<EmailSerial.ServerItem[]> callback);
	
	/**
	 * Create new EmailServer or save EmailServer params
	 * @param serverItem
	 * @param callback
	 */
	void setServerParams(EmailSerial.ServerItem serverItem, AsyncCallback<EmailSerial.Result[]> callback);

	/**
	 * Delete EmailServer
	 * @param IdDbfcEmailServer
	 * @param callback
	 */
	void serverDelete(int IdDbfcEmailServer, AsyncCallback<EmailSerial.Result[]> callback);
	
	// EmailAccount services -------------------------------------------------------------------------------------------

	/**
	 * Browse your EmailAccount List
	 * @param idDbfcEmailServer
	 * @param callback
	 */
	void getAccountList(int idDbfcEmailServer, AsyncCallback<EmailSerial.AccountItem[]> callback);
	
	/**
	 * Browse your EmailAccount parameters
	 * @param idDbfcEmailAccount
	 * @param inputOutput
	 * @param callback
	 */
	void getAccountParams(int idDbfcEmailAccount, int inputOutput, AsyncCallback<EmailSerial.AccountItem[]> callback);

	/**
	 * Create EmailAccount or save EmailAccount params
	 * @param mailAccount
	 * @param callback
	 */
	void setAccountParams(EmailSerial.AccountItem mailAccount, AsyncCallback<EmailSerial.Result[]> callback);
	
	/**
	 * Delete EmailAccount
	 * @param idDbfcEmailAccount
	 * @param callback
	 */
	void accountDelete(int idDbfcEmailAccount, AsyncCallback<EmailSerial.Result[]> callback);


	
}
