/*
 * Holds the client's server, proxy, compression and messaging settings in one shared static
 * instance. TClientDBfC reads it at construction and again on every request. The server, port,
 * proxy server and proxy port setters reset TClientDBfC's cached server version when the value
 * actually changes; the other setters only store.
 */
package com.zenreren.dbfc.client;

public class TClientDBfCParameters {
    //--------------------------------------------------------------------------
    public static TClientDBfCParameters CLIENT_DBFC_PARAMETERS=new TClientDBfCParameters();
    //--------------------------------------------------------------------------
    protected boolean _ShowInvalidVersionMessage=true; 
    /**
     * Read by _SendToServer on each request to pick the compressed or plain query type.
     */
    protected boolean _QueryCompression=true; 
    protected boolean _FileCompression=true; 
    
    /**
     * Copied into a client when it is constructed and used whenever a call passes a negative
     * database id.
     */
    protected int _DefaultDatabaseID=0; 
    protected String _SqlScript_Delimiter=";";
    //
    private String _Server=""; 
    private int _Port=0; 
    //
    private String _ProxyServer=""; 
    private int _ProxyPort=0; 
    //
    private int _MessageMode=1; 
    private int _MaxExceptionMessageCount=5; 
    //
    private int _ReconnectMode=1; 
    private double _MaxReconnectTimeInReconnectMode2=60.0D; 
 //--------------------------------------------------------------------------
    
    public void setShowInvalidVersionMessage(boolean Tak) {
        this._ShowInvalidVersionMessage = Tak;
    }
    public boolean getShowInvalidVersionMessage() {
        return this._ShowInvalidVersionMessage;
    }
 //-------------------
    public void setQueryCompression(boolean Tak) {
        this._QueryCompression = Tak;
    }

    public boolean getQueryCompression() {
        return this._QueryCompression;
    }
 //------------------
    public void setFileCompression(boolean Tak) {
        this._FileCompression = Tak;
    }

    public boolean getFileCompression() {
        return this._FileCompression;
    }
 //------------------
    public void setDefaultDatabaseID(int DefaultDatabaseID) {
        this._DefaultDatabaseID = DefaultDatabaseID;
    }

    public int getDefaultDatabaseID() {
        return this._DefaultDatabaseID;
    }
 //------------------
    public void setSqlScript_Delimiter(String SqlScript_Delimiter) {
        this._SqlScript_Delimiter = SqlScript_Delimiter;
    }

    public String getSqlScript_Delimiter() {
        return this._SqlScript_Delimiter;
    }
//--------------------------------------------------------------------------
     public void setServer(String Server) {
        // Objects.equals tolerates null on either side; an unchanged value keeps the cached server
        // version.
        if(java.util.Objects.equals(this._Server, Server)==false){ TClientDBfC._Zerowanie_ServerDBfCVersionDownloaded(); }
        this._Server = Server;
    }
    public String getServer() {
        return this._Server;
    }
//------
    public void setPort(int Port) {
        // Only a real change of port clears the cached server version; setting the same port again
        // keeps it.
        if(this._Port != Port){ TClientDBfC._Zerowanie_ServerDBfCVersionDownloaded(); }
        this._Port = Port;
    }
    public int getPort() {
        return this._Port;
    }
//--------------------------------------------------------------------------
    public void setProxyServer(String ProxyServer) {
        if(java.util.Objects.equals(this._ProxyServer, ProxyServer)==false){ TClientDBfC._Zerowanie_ServerDBfCVersionDownloaded(); }
        this._ProxyServer = ProxyServer;
    }
    public String getProxyServer() {
        return this._ProxyServer;
    }
//------
    public void setProxyPort(int ProxyPort) {
        if(this._ProxyPort != ProxyPort){ TClientDBfC._Zerowanie_ServerDBfCVersionDownloaded(); }
        this._ProxyPort = ProxyPort;
    }
    public int getProxyPort() {
        return this._ProxyPort;
    }
//--------------------------------------------------------------------------
    public void setMessageMode(int MessageMode) {
        this._MessageMode = MessageMode;
    }
    public int getMessageMode() {
        return this._MessageMode;
    }
        //------
    public void setReconnectMode(int ReconnectMode) {
        this._ReconnectMode = ReconnectMode;
    }
    public int getReconnectMode() {
        return this._ReconnectMode;
    }
        //------
    public void setMaxReconnectTimeInReconnectMode2(double MaxReconnectTimeInReconnectMode2) {
        this._MaxReconnectTimeInReconnectMode2 = MaxReconnectTimeInReconnectMode2;
    }
    public double getMaxReconnectTimeInReconnectMode2() {
        return this._MaxReconnectTimeInReconnectMode2;
    }
        //------
    public void setMaxExceptionMessageCount(int MaxExceptionMessageCount) {
        this._MaxExceptionMessageCount = MaxExceptionMessageCount;
    }
    public int getMaxExceptionMessageCount() {
        return this._MaxExceptionMessageCount;
    }
        //------

}
