/*
 * Exposes the base Reports class under the interclient package, adding nothing.
 */
package com.zenreren.dbfc.server.interclient;

/**
 * TDBfCInterClient's Reports.add calls resolve to the inherited static method.
 */
public class Reports extends com.zenreren.dbfc.base.Reports {

}
