/*
 * Declares the images used by the client UI as a GWT ClientBundle, so GWT.create(Icons.class)
 * returns an implementation whose methods each return an ImageResource. MainModule and
 * MainModuleEdit each create their own instance and call MM_main_module_edit() to put an Image
 * into a button or a dialog caption.
 */
package com.zenreren.dbfc.mng.base.client.icons;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface Icons extends ClientBundle {
	
	/**
	 * Methods have no parameters and return ImageResource, as ClientBundle requires for image
	 * entries; any new icon follows the same form.
	 */
	public ImageResource icon1();
	public ImageResource icon2();
	
    public ImageResource MM_informacje();
    public ImageResource MM_empty16x16();
    
    public ImageResource MessageDialog_info();
    
    public ImageResource MM_zamknij();
    
    /**
     * Most feature groups have a base icon followed by variants with the suffixes _add, _edit,
     * _del and _save, which match the actions on that feature's screens.
     */
    public ImageResource MM_database();
    public ImageResource MM_database_add();
    public ImageResource MM_database_edit();
    public ImageResource MM_database_del();
    public ImageResource MM_database_save();
    public ImageResource MM_database_link();
    
    public ImageResource MM_wyloguj();
    public ImageResource MM_zaloguj();

    public ImageResource MM_main_module();
    public ImageResource MM_main_module_edit();
    
    public ImageResource MM_pliki_raportow();
    public ImageResource MM_pliki();
    public ImageResource MM_zaplanowane_zadania();
    public ImageResource MM_restart();
    public ImageResource MM_archiwizacja();
    
    public ImageResource WaitingForConnection_connect();
    
    public ImageResource ustawienia();
    
    public ImageResource MM_email();
    public ImageResource MM_email_server();
    public ImageResource MM_email_server_add();
    public ImageResource MM_email_server_del();
    public ImageResource MM_email_server_edit();
    public ImageResource MM_email_server_save();
    
    public ImageResource MM_email_account();
    public ImageResource MM_email_account_add();
    public ImageResource MM_email_account_del();
    public ImageResource MM_email_account_edit();
    public ImageResource MM_email_account_save();

    public ImageResource MM_socket();
    public ImageResource MM_socket_add();
    public ImageResource MM_socket_del();
    public ImageResource MM_socket_edit();
    public ImageResource MM_socket_save();

    public ImageResource MM_sock_cnxt();
    public ImageResource MM_sock_cnxt_edit();
    public ImageResource MM_sock_cnxt_save();

    public ImageResource MM_mng_access();
    public ImageResource MM_mng_access_user();
    public ImageResource MM_mng_access_user_add();
    public ImageResource MM_mng_access_user_del();
    public ImageResource MM_mng_access_user_edit();
    public ImageResource MM_mng_access_user_save();
    public ImageResource MM_mng_access_host();
    public ImageResource MM_mng_access_host_add();
    public ImageResource MM_mng_access_host_del();
    public ImageResource MM_mng_access_host_edit();
    public ImageResource MM_mng_access_host_save();

    public ImageResource MM_meter();
    public ImageResource MM_meter_schedule();
    public ImageResource MM_meter_schedule_add();
    public ImageResource MM_meter_schedule_del();
    public ImageResource MM_meter_schedule_edit();
    public ImageResource MM_meter_schedule_save();
    public ImageResource MM_meter_dev();
    public ImageResource MM_meter_dev_add();
    public ImageResource MM_meter_dev_del();
    public ImageResource MM_meter_dev_edit();
    public ImageResource MM_meter_dev_save();
    
    /**
     * This group breaks the pattern: it has _list and _install variants, and it has no _edit or
     * _save.
     */
    public ImageResource MM_upgrader();
    public ImageResource MM_upgrader_list();
    public ImageResource MM_upgrader_add();
    public ImageResource MM_upgrader_install();
    public ImageResource MM_upgrader_del();
    
}
