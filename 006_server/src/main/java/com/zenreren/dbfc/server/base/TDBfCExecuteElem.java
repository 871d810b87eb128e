package com.zenreren.dbfc.server.base;

/**
 * The context of one call to the engine (<code>Connections.Execute_5</code>).
 */
public class TDBfCExecuteElem {
}
