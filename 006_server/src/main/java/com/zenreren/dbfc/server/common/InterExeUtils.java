package com.zenreren.dbfc.server.common;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.base.TDBfCTransactionScheme;
import com.zenreren.dbfc.server.base.TDBfCInternalExecute;

/**
 * Przydatne funkcje dla wewnętrznego wykonywania zapytań do bazy danych.
 * */
public class InterExeUtils {
	
	/**
	 * Szybkie sprawdzenie istnienia procedury o podanej nazwie.
	 * @param procName nazwa procedury (niewrażliwa na wielkość liter)
	 * @return <code>true</code> gdy procedura istnieje
	 */
	public static boolean checkIfProcExists( String procName ) {
		// The one-argument form runs the lookup in a SNAPSHOT_READ transaction. The two-argument
		// form keeps whatever scheme the caller set.
		TDBfCInternalExecute interExe = new TDBfCInternalExecute();
		interExe.setTransSchemeID(TDBfCTransactionScheme.SNAPSHOT_READ);
		return checkIfProcExists(procName, interExe);
	}
	
	/**
	 * Sprawdzenie istnienia procedury o podanej nazwie.
	 * @param procName nazwa procedury (niewrażliwa na wielkość liter)
	 * @param interExe obiekt <code>TDBfCInternalExecute</code> injektowany przez użytkownika i używany do wykonania zapytania do bazy danych
	 * @return <code>true</code> gdy procedura istnieje
	 */
	public static boolean checkIfProcExists( String procName, TDBfCInternalExecute interExe ) {
		if( procName==null )
			return false;
		// Names are trimmed and upper-cased because unquoted procedure names are stored upper-case
		// in RDB$PROCEDURES. An all-blank name is not rejected here and is still queried.
		procName = procName.trim().toUpperCase();
		
		StringBuilder sqlQuery = new StringBuilder();
		boolean procExists = false;
		sqlQuery.append(" SELECT count(RDB$PROCEDURE_ID) AS PROC_CNT ");
		sqlQuery.append("   FROM RDB$PROCEDURES ");
		// apostrofy w nazwie są podwajane, aby nie zamknęły literału SQL
		sqlQuery.append("  where RDB$PROCEDURE_NAME='"+procName.replace("'", "''")+"' ");
		// wykonanie zapytania
		interExe.setSQL(sqlQuery.toString());
		TDBfCRecords rec = interExe.execute();
		// A null result or no row gives false, the same as a count of zero.
		if( rec!=null && !rec.eof() ) {
			procExists = rec.fieldByName("PROC_CNT").asBoolean();
		}
		return procExists;
	}

	/**
	 * Wywołanie procedury o podanej nazwie. Procedura nie posiadająca parametrów wejściowych.
	 * @param procName nazwa procedury (niewrażliwa na wielkość liter)
	 * @return <code>true</code> gdy wykonanie procedury powiodło się
	 */
	public static boolean callNoParamProcedure( String procName ) {
		// This uses a fresh executor with its default transaction scheme, unlike
		// checkIfProcExists(String).
		TDBfCInternalExecute interExe = new TDBfCInternalExecute();
		return callNoParamProcedure(procName, interExe);
	}
	
	/**
	 * Wywołanie procedury o podanej nazwie. Procedura nie posiadająca parametrów wejściowych.
	 * @param procName nazwa procedury (niewrażliwa na wielkość liter)
	 * @param interExe obiekt <code>TDBfCInternalExecute</code> injektowany przez użytkownika i używany do wykonania zapytania do bazy danych
	 * @return <code>true</code> gdy wykonanie procedury powiodło się, komenda execute procedure; jest wywoływana automatycznie
	 */
	public static boolean callNoParamProcedure( String procName, TDBfCInternalExecute interExe ) {
		if( procName==null )
			return false;
		procName = procName.trim().toUpperCase();
		
		boolean executed = false;
		// nazwa musi odpowiadać procedurze zapisanej w RDB$PROCEDURES, bo trafia do zapytania jako identyfikator
		if( procName.length()==0 || !checkIfProcExists(procName, interExe) )
			return false;
		// wykonanie zapytania
		String sqlQuery = "execute procedure "+procName+";";
		interExe.setSQL(sqlQuery);
		interExe.execute();
		// Success needs a response whose error text is present and empty. A null response or null
		// error counts as failure, and returned records are ignored.
		if( interExe.getResponse()!=null && interExe.getResponse().getError()!=null && interExe.getResponse().getError().length()==0 ) {
			executed = true;
		}
		return executed;
	}
}
