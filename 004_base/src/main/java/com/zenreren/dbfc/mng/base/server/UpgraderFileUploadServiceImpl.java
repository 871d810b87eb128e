/*
 * Servlet that takes a multipart upload of a package file, parses it with Commons FileUpload, and
 * hands the bytes and trimmed file name of the first part to UpgraderServiceImpl.addNewPackage.
 * While the request runs, it writes progress numbers from 0 to 100 and status messages into
 * nowDownloading, a static object it shares with UpgraderServiceImpl. Failures are collected as a
 * message plus a stack trace and written to the response body. The status is always 200, and the
 * body is "OK" only when the collected error text is blank.
 */
package com.zenreren.dbfc.mng.base.server;

import static com.zenreren.dbfc.mng.base.server.UpgraderServiceImpl.nowDownloading;

import com.zenreren.dbfc.base.Reports;
import com.zenreren.dbfc.server.common.FileContent;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class UpgraderFileUploadServiceImpl extends HttpServlet
{

  private static final long serialVersionUID = -2489581212534883759L;

  @Override
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    // Resets the shared progress first, so values left over from an earlier upload are cleared
    // before parsing starts.
    nowDownloading.setProgress(0);
    nowDownloading.setCount(0);
    nowDownloading.setState("Przygotowanie do rozpoczęcia ładowania pliku");
    DbfcSessionData.getSession(request).setUserActivity();
    String error = "";
    try
    {
      nowDownloading.setProgress(1);
      FileContent fileContent;
      fileContent = new FileContent();
      String newPackageFileName = null;
      List<?> fileItems;
      nowDownloading.setProgress(2);
      ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
      // In Commons FileUpload, -1 removes the per-file size limit.
      upload.setFileSizeMax(-1);
      nowDownloading.setProgress(10);
      nowDownloading.setState("Ładowanie pliku ...");
      // Parses the whole request body here, which is why progress jumps from 10 straight to 47
      // afterwards.
      fileItems = upload.parseRequest(request);
      nowDownloading.setState("Zakończono ładowanie pliku");
      if (fileItems.size() < 1)
        throw new RuntimeException("fileItems.size()<1");
      FileItem item;
      nowDownloading.setProgress(47);
      // Only the first parsed item is used, and any further items are ignored.
      item = (FileItem) fileItems.get(0);
      fileContent.set(item.get());
      newPackageFileName = item.getName();
      item = null;
      nowDownloading.setProgress(48);
      nowDownloading.setProgress(49);
      // An empty content, a null name or a blank name each throws, and the catch below turns that
      // into the error text.
      if (fileContent.size() <= 0)
        throw new RuntimeException("Brak zawartości pliku::fileContent.size()<=0");
      if (newPackageFileName == null)
        throw new RuntimeException("newPackageFileName==null");
      newPackageFileName = newPackageFileName.trim();
      if (newPackageFileName.length() == 0)
        throw new RuntimeException("newPackageFileName.length()==0");
      nowDownloading.setState("Zapisywanie pliku");
      nowDownloading.setProgress(50);
      // Any non-blank string returned by addNewPackage counts as a failure in the response.
      error += UpgraderServiceImpl.addNewPackage(request, fileContent, newPackageFileName);
      nowDownloading.setProgress(99);
      nowDownloading.setState("Zakończono");
      nowDownloading.setProgress(100);
    } catch (Exception e)
    {
      e.printStackTrace();
      error += e.getMessage();
      error += Reports.stackTraceToString(e);
    }
    // The status is set to 200 even on error, so callers must tell success from failure by reading
    // the body.
    response.setContentType("text/html;charset=utf-8");
    response.setStatus(HttpServletResponse.SC_OK);
    if ((error != null) && (error.trim().length() > 0))
    {
      System.out.println(error);
      response.getWriter().println("Wystąpił błąd:");
      response.getWriter().println("\n");
      response.getWriter().println(error);
      response.getWriter().println();
    } else
      response.getWriter().println("OK");
  }
}
