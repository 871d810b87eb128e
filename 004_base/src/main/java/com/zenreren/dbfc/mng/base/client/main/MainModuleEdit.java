/*
 * Modal dialog for editing one main module. When the dialog is attached and the id is positive, it
 * fetches the module's parameters and fills the labels, checkbox and timer box; the timer row
 * shows only for a positive offset. Save sends the id, the checkbox state and the parsed timer
 * text to setMainModuleParams. The dialog hides when it succeeds or when either call fails. Hiding
 * detaches the inner panel, whose handler makes the owner reload its table, so every close, even
 * cancel, refreshes the list.
 */
package com.zenreren.dbfc.mng.base.client.main;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimpleCheckBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TextBox;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;
import com.zenreren.dbfc.mng.base.client.icons.Icons;

public class MainModuleEdit extends DialogBox {

	Icons icons = GWT.create(Icons.class);	
	
	/**
	 * The list whose reloadModuleList runs when the dialog's content is detached.
	 */
	private final MainModule owner;
	
	/**
	 * Always replaced by the constructor argument; only a value above 0 makes the dialog load
	 * data.
	 */
	int idDbfcMainModule = -1;
	
	private MainModuleServiceAsync mainModuleSvc = GWT.create(MainModuleService.class);
	private Label lblLabel_ModId;
	private Label lblLabel_Name;
	private SimpleCheckBox simpleCheckBox_Enabled;
	private TextBox textBox_TimerOffset;
	private Label lblNewLabel;
	
	public MainModuleEdit( MainModule ownerPtr, int idDbfcMainModule ) {
		owner = ownerPtr;
		
		this.idDbfcMainModule = idDbfcMainModule;
		
		setModal( true );
		setGlassEnabled( true );

		Image editImg = new Image( icons.MM_main_module_edit() );
		setHTML( editImg+" Edycja parametrów modułu" );
	
		SimplePanel simplePanel = new SimplePanel();
		// The dialog's content is detached when the dialog hides, so this runs once for each
		// close.
		simplePanel.addAttachHandler( new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if( !event.isAttached() ) {
					owner.reloadModuleList();
				}//if
			}//
	  	});
		
		this.setWidget( simplePanel );
		simplePanel.setSize("392px", "195px");
		
		Grid grid = new Grid( 5, 2 );
		simplePanel.setWidget(grid);
		grid.setSize("100%", "199px");
		
		Label lblIdentyfikatorModuu = new Label("Identyfikator:");
		lblIdentyfikatorModuu.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(0, 0, lblIdentyfikatorModuu);
		
		lblLabel_ModId = new Label("---");
		grid.setWidget(0, 1, lblLabel_ModId);
		
		Label lblNazwaModuu = new Label("Nazwa:");
		lblNazwaModuu.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(1, 0, lblNazwaModuu);
		
		lblLabel_Name = new Label("---");
		grid.setWidget(1, 1, lblLabel_Name);
		
		Label lblWczony = new Label("Włączony:");
		lblWczony.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(2, 0, lblWczony);
		
		simpleCheckBox_Enabled = new SimpleCheckBox();
		grid.setWidget(2, 1, simpleCheckBox_Enabled);
		
		lblNewLabel = new Label("Uruchamianie co [ms]:");
		lblNewLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		grid.setWidget(3, 0, lblNewLabel);
		// The timer label and box start hidden; the load reply shows them only when the offset is
		// positive.
		lblNewLabel.setVisible( false );
		
		textBox_TimerOffset = new TextBox();
		grid.setWidget(3, 1, textBox_TimerOffset);
		textBox_TimerOffset.setVisible( false );
		
		Button btnZamknij = new Button("Zamknij");
		btnZamknij.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		// This replaces the text passed to the constructor, so the button shows "Anuluj"; clicking
		// it just hides the dialog.
		btnZamknij.setText("Anuluj");
		grid.setWidget(4, 0, btnZamknij);
		btnZamknij.setWidth("78px");
		
		Button btnZapisz = new Button("Zapisz");
		btnZapisz.setStyleName("gwt-Button");
		btnZapisz.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				AsyncCallback<boolean[]> callback = new AsyncCallback<boolean[]>() {
					public void onFailure( Throwable caught ) {
						MngServerDBfC.callbackOnFailure("callback::setMainModuleParams", caught );
						hide();
					}//onFailure
					@Override
					public void onSuccess( boolean[] res ) {
						// The dialog closes only when the first element is true. A null, empty or
						// false reply leaves it open, with no message.
						if( res!=null && res.length>0 && res[0] ) {
							hide();
						}//if
					}//onSuccess
				};//callback
				MainModuleSerial.MMItem mmi = new MainModuleSerial.MMItem();
				mmi.setIdDbfcMainModule( idDbfcMainModule );
				// The checkbox is filled from isTurnOn on load and written back through setTurnOn.
				mmi.setTurnOn( simpleCheckBox_Enabled.getValue() );
				// The text is parsed as a Long; text that is not a whole number throws
				// NumberFormatException here, and no request is sent.
				mmi.setTimerOffset( new Long(textBox_TimerOffset.getText()) );
				mainModuleSvc.setMainModuleParams( mmi, callback );	
			}//onClick
		});
		grid.setWidget(4, 1, btnZapisz);
		btnZapisz.setWidth("72px");
		grid.getCellFormatter().setHorizontalAlignment(4, 0, HasHorizontalAlignment.ALIGN_RIGHT);
	
		// Ids of 0 or less register no load handler, so the fields keep their "---" text and an
		// empty timer box.
		if( idDbfcMainModule > 0 ) { 
			// Registered on the dialog itself, so each show() attaches it and fetches fresh
			// values.
			this.addAttachHandler( new AttachEvent.Handler() {
				public void onAttachOrDetach(AttachEvent event) {
					if( event.isAttached() ) {
						AsyncCallback<MainModuleSerial.MMItem[]> callback = new AsyncCallback<MainModuleSerial.MMItem[]>() {
				  			public void onFailure( Throwable caught ) {
				  				MngServerDBfC.callbackOnFailure("callback::getMainModuleParams", caught );
				  				hide();
				  			}//onFailure
				  			@Override
							public void onSuccess( MainModuleSerial.MMItem[] res ) {
				  				if( res!=null && res.length>0 ) {
									// Only the first element of the reply is used.
									MainModuleSerial.MMItem mmi = res[0];
									
									lblLabel_ModId.setText( String.valueOf(mmi.getModID()) );
									lblLabel_Name.setText( mmi.getName() );
									simpleCheckBox_Enabled.setValue( mmi.isTurnOn() );
									// Set even when the row stays hidden, so Save sends the loaded
									// offset back unchanged; for example 0 becomes "0" and is
									// parsed back to 0.
									textBox_TimerOffset.setText( String.valueOf(mmi.getTimerOffset()) );
									
									if( mmi.getTimerOffset() > 0 ) {
										lblNewLabel.setVisible( true );
										textBox_TimerOffset.setEnabled( true );
										textBox_TimerOffset.setVisible( true );
									}//if
									else {
										lblNewLabel.setVisible( false );
										textBox_TimerOffset.setEnabled( false );
										textBox_TimerOffset.setVisible( false );
									}//else
								}//if
							}//onSuccess
						};//callback
					
						mainModuleSvc.getMainModuleParams( idDbfcMainModule, callback );
					}//if
				}//
			});
		}//if
	}//MainModuleEdit


}//MainModuleEdit
