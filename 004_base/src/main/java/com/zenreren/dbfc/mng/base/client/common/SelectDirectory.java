/*
 * Shows a modal dialog with a lazily loaded tree of server directories and writes the chosen path
 * into a given text box. The constructor builds the layout and asks for the root level through
 * getSubDirs with no parent. Each answer goes to a new SubdirectoryCallback, which builds
 * TreeItems that hold each full path as their user object, plus an empty-text placeholder child
 * where more directories exist. Selecting or opening an item requests its subdirectories the same
 * way, and currentDir follows the selection until confirm copies it out.
 */
package com.zenreren.dbfc.mng.base.client.common;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.zenreren.dbfc.mng.base.client.MngServerDBfC;

public class SelectDirectory extends DialogBox {
	
    /**
     * A callback to process the result from the server containing the nodes for
     * the subtree.
     */
    static class SubdirectoryCallback implements AsyncCallback<SelectDirectorySerial.Item[]> {
    	  
    	public int x = 1;
    	Tree tree = null;
    	/**
    	 * Null for a root-level request, where items are placed by their parent paths; otherwise
    	 * every returned item is appended straight under this item.
    	 */
    	TreeItem parent = null;
    	/**
    	 * One-element array shared with the dialog; every successful answer, even a null or empty
    	 * one, sets its entry to true, while a failure leaves it as it was.
    	 */
    	final boolean[] initializedTree;
    	
    	SubdirectoryCallback(Tree tree, TreeItem parent, boolean[] initializedTree) {
    		this.tree = tree;
    		this.parent = parent;
    		this.initializedTree = initializedTree;
    	}
    	
	    /**
	     * Hands the error to MngServerDBfC.callbackOnFailure; the tree is left unchanged.
	     */
	    public void onFailure(Throwable caught) {
	    	MngServerDBfC.callbackOnFailure("callbackX", caught);
	    }
	    
	    @Override
	    public void onSuccess(SelectDirectorySerial.Item[] res) {
	      
	    	TreeItem lastAddItem = null;
	    	
	    	if (res != null && res.length > 0) {
	    		for (int i = 0; i < res.length; i++) {
	    			SelectDirectorySerial.Item item = res[i];
	    			// Parent paths are compared trimmed and lower-cased on both sides, so " /Srv"
	    			// and "/srv" match.
	    			String parPath = item.getParentPath().trim().toLowerCase();
	    			TreeItem child = null;
	    			TreeItem parentItem = null;
					child = new TreeItem();
					child.setText(""+res[i].getDir());
					// In a root-level answer an item may hang under the one just before it: for
					// [/srv with parent "", /srv/data with parent /srv], the second item finds
					// /srv as lastAddItem and becomes its child.
					if (parent == null && lastAddItem != null &&
							((String)lastAddItem.getUserObject()).trim().toLowerCase().equals(parPath)) {
						parentItem = lastAddItem;
					}
	    			if (parent == null) {
	    				// Only top-level tree items are searched, and a match here takes
	    				// precedence over the lastAddItem choice.
	    				if (parent == null && item.getParentPath().length() > 0) {
		    				for (int j = 0; j < tree.getItemCount(); j++) {
		    					if (((String)tree.getItem(j).getUserObject()).trim().toLowerCase().equals(parPath)) {
		    						parentItem = tree.getItem(j);
		    						break;
		    					}
		    				}
	    				}
	    				if (parentItem != null) {
	    					// A real child replaces the "not loaded yet" placeholder of its parent.
	    					if (parentItem.getChildCount() == 1 && parentItem.getChild(0).getUserObject() == null
	    							&& parentItem.getChild(0).getText().equals("")) {
	    						parentItem.removeItem(parentItem.getChild(0));
	    					}
	    					parentItem.addItem(child);
	    				}
	    				else {
	    					tree.addItem(child);
	    				}
		    			// Opens the parent without firing events, so the open handler does not
		    			// clear the children just added and request them again.
		    			if (child.getParentItem() != null) {
		    				child.getParentItem().setState(true, false);
		    			}
	    			}
	    			else {
	    				parent.addItem(child);
	    			}
	    			lastAddItem = child;
	    			// Set after adding but before the next iteration, which reads it through
	    			// lastAddItem.
	    			child.setUserObject(item.getPath());
	    			if (res[i].isSubDirsExist()) {
	    				// empty placeholder child so the item can be expanded
	    				TreeItem childEmpty = new TreeItem();
	    	    		childEmpty.setText("");
	    				child.addItem(childEmpty);
	    			}
	    		}
	    		if (parent == null && lastAddItem != null) {
	    			// After a root-level load, fires selection events, so the label and currentDir
	    			// follow the last added item, and it loads if it still holds only the placeholder.
	    			tree.setSelectedItem(lastAddItem, true);
	    		}
	    	}
	    	
	    	initializedTree[0] = true;
	    }
    }  
    
	/**
	 * RPC proxy for SelectDirectoryService, served at the relative path SelectDirectorySrv.
	 */
	private SelectDirectoryServiceAsync SelectDirectorySvc = 
			GWT.create (SelectDirectoryService.class);
	
	private final TextBox updatedTextBox;
	/**
	 * Path of the selected item, seeded from the text box; confirm writes it back.
	 */
	private String currentDir = "";
	private Label lblCurrPath;
	private final Tree tree;
	private final boolean[] initializedTree = new boolean[1];
	
	/**
	 * Without a text box currentDir stays empty, and confirm neither writes nor closes the dialog.
	 */
	public SelectDirectory(final TextBox updatedTextBox) {
		this.updatedTextBox = updatedTextBox;
		if (this.updatedTextBox != null) {
			currentDir = updatedTextBox.getValue();
		}
		setText("Wybór katalogu");
		setModal(true);
		setGlassEnabled(true);
		
		VerticalPanel verticalPanel = new VerticalPanel();
		setWidget(verticalPanel);
		verticalPanel.setSize("434px", "194px");
		
		tree = new Tree();
		
		tree.addSelectionHandler(new SelectionHandler<TreeItem>(){
			  public void onSelection(SelectionEvent<TreeItem> event) {
				 TreeItem item = (TreeItem) event.getSelectedItem();
				 String path = (String)item.getUserObject();
				 lblCurrPath.setText(path);
				 currentDir = path;
				 // Requests only while the item holds a single empty-text child, the placeholder;
				 // an item whose children are already loaded is just selected.
				 if (item.getChildCount() == 1 && item.getChild(0).getText().equals("")) {
					 getSubDirs(path, item);
				 }
			  } 
		});
		
		tree.addOpenHandler(new OpenHandler<TreeItem>(){
			
			public void onOpen(OpenEvent<TreeItem> event) {
				TreeItem item = (TreeItem) event.getTarget();
				// Drops the placeholder and any earlier children before asking again, so reopening
				// reloads the list. Selecting after that moves the label and currentDir without a
				// second request from the selection handler.
				item.removeItems();
				tree.setSelectedItem(item);
				String path = (String)item.getUserObject();
				
				getSubDirs(path, item);
			}
		});
		
		tree.setAnimationEnabled(true);
		
		verticalPanel.setCellHeight(tree, "100%");
		tree.setSize("100%", "173px");
		ScrollPanel dynamicTreeWrapper = new ScrollPanel(tree);
		
		lblCurrPath = new Label("---");
		verticalPanel.add(lblCurrPath);
		dynamicTreeWrapper.setSize("100%", "100%");
		
		DecoratorPanel dynamicDecorator = new DecoratorPanel();
		dynamicDecorator.setWidget(dynamicTreeWrapper);
		verticalPanel.add(dynamicDecorator);
		dynamicDecorator.setSize("100%", "100%");
		
		verticalPanel.setCellHeight(dynamicDecorator, "100%");
		verticalPanel.setCellWidth(dynamicDecorator, "100%");
		
		HorizontalPanel horizontalPanel = new HorizontalPanel();
		verticalPanel.add(horizontalPanel);
		horizontalPanel.setWidth("100%");
		verticalPanel.setCellWidth(horizontalPanel, "100%");
		
		Button btnAnuluj = new Button("Anuluj");
		btnAnuluj.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		btnAnuluj.setText("Anuluj");
		horizontalPanel.add(btnAnuluj);
		btnAnuluj.setWidth("96px");
		
		Button btnZatwierdz = new Button("Zatwierdz");
		btnZatwierdz.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (updatedTextBox != null) {
					updatedTextBox.setValue(currentDir);
					hide();
					updatedTextBox.setFocus(true);
				}
			}
		});
		btnZatwierdz.setText("Zatwierdź");
		horizontalPanel.add(btnZatwierdz);
		btnZatwierdz.setWidth("96px");
		horizontalPanel.setCellHorizontalAlignment(btnZatwierdz, HasHorizontalAlignment.ALIGN_RIGHT);
		
	   // The first request is a root-level one carrying the text box's path; its callback then
	   // selects the last item it adds.
	   getSubDirs(currentDir, null);
	}
	
	/**
	 * Each call gets its own callback bound to parent; a null parent also tells the service that
	 * the root level is wanted.
	 */
	private void getSubDirs(String path, TreeItem parent) {
			SelectDirectorySerial.Item item = new SelectDirectorySerial.Item();
			item.setPath(path);
			SubdirectoryCallback cb = new SubdirectoryCallback(tree, parent, initializedTree);
			SelectDirectorySvc.getSubdirectories(item, parent == null, cb);
	}

}
