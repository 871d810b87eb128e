/*
 * Answers a test call with four X entries: the class loader's class name, the current date, the
 * handling thread's name and id, and a database row count or session value, the first three tagged
 * with a call counter shared by all instances.
 */
package com.zenreren.dbfc.mng.base.server;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.base.TDBfCTransactionScheme;
import com.zenreren.dbfc.mng.base.client.test.X;
import com.zenreren.dbfc.mng.base.client.test.XXXService;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

import java.util.Date;

import javax.servlet.http.HttpSession;

public class XXXServiceImpl extends DbfcRemoteService implements XXXService {

	private static final long serialVersionUID = 4192379456341403664L;
	private static int getXCnt = 0;

	@Override
	public X[] getX() {
		session.setUserActivity();
		String classLoaderStr = this.getClass().getClassLoader().getClass().getName();
		String threadStr = Thread.currentThread().getName() +" "+ Thread.currentThread().getId();
		// The increment is under the class lock, but the later reads are not, so they may already
		// show increments from other calls.
		synchronized (XXXServiceImpl.class) { ++getXCnt; }
		X[] x = new X[4];
		x[0] = new X("", 0);
		x[1] = new X("", 0);
		x[2] = new X("", 0);
		x[3] = new X("", 0);

		try {
			java.util.Date d = new Date();
			x[0].setA("" + classLoaderStr);
			x[0].setB(XXXServiceImpl.getXCnt);
			x[1].setA("" + d.toString());
			x[1].setB(XXXServiceImpl.getXCnt);
			x[2].setA("" + threadStr);
			x[2].setB(XXXServiceImpl.getXCnt);
		} catch (Exception e) {
			report(e);
		}

		String dbErr = null;
		try {
			TDBfCInterClient interExe = new TDBfCInterClient();
			int fieldCnt=0;
			// Counts rows in the RDB$FIELDS system table under a snapshot read transaction; the
			// count stays 0 when no row comes back.
			String sqlQuery = " SELECT count(*) AS FIELD_CNT ";
			sqlQuery += "   FROM RDB$FIELDS ";
			interExe.setSQL(sqlQuery);
			interExe.setTransSchemeID(TDBfCTransactionScheme.SNAPSHOT_READ);
			TDBfCRecords rec = interExe.execute();
			if (rec != null)
			{
				if (!rec.eof())
				{
					fieldCnt=rec.fieldByName("FIELD_CNT").asInteger();
				}
			}				
			x[3].setB(fieldCnt);
		} catch (Exception e) {
			dbErr = ""+e.getMessage();
			x[3].setA(dbErr);
			report(e);
		}

		// Access the servlet container's session data
		// for the current user.
		HttpSession httpSession = getThreadLocalRequest().getSession(true);
		String val = "";

		// Reads the session attribute and writes it back unchanged; when it is absent an empty
		// string is stored.
		Object attr = httpSession.getAttribute("XXX");
		if (attr != null)
			val += (String) attr;

		httpSession.setAttribute("XXX", val);
		// A database error message takes precedence over the session value.
		x[3].setA(dbErr != null ? dbErr : val);
		return x;
	}

}
