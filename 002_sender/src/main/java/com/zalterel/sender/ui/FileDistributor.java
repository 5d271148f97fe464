/*
 * Builds the SWT window for choosing a file, entering where agents should store it, managing agent
 * IP lists and sending the file, with a message log at the bottom. main may take a numeric port
 * from its first argument, builds the shell, then runs the SWT event loop until the window is
 * closed. The widgets are public fields that FileDistributorControl reads and fills, and every
 * button, Enter key and double-click handler forwards to that control object, which holds a back
 * reference to this window. At startup, saved file settings are copied into the text fields, and
 * the saved agent list is loaded after all widgets exist.
 */
package com.zalterel.sender.ui;

import com.zalterel.sender.util.FileManager;

import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
* File distribution program.
*/

public class FileDistributor 
{
    /**
     * Used as the window title.
     */
    private final String versionText = "File Distributor V2009.01.19 by Alex Kim";

    /**
     * Public because the control uses it as the parent of its file dialog.
     */
    public Shell swtShell = null;
    
    /**
     * Stays null until createSShell takes the display from the new shell; main then uses it for
     * the event loop.
     */
    private Display swtDisplay = null;
    
    /**
     * Holds the agent lists behind storedIPList and targetIPList; it is built in the constructor,
     * before any widget exists.
     */
    FileDistributorControl fileDistributorControl;
    
    /**
     * Holds the chosen file path, which sendData reads as the file to send.
     */
    public Text sendFileText = null;
    private Button selectFileButton = null;
    
    /**
     * This and receiveFileNameText are sent as the first two header lines to every agent.
     */
    public Text receivePathText = null;
    public Text receiveFileNameText = null;
    
    public Text addAgentIPText = null;
    
    /**
     * Mirrors the control's currentAgentList item for item and in the same order, so an index in
     * one matches the other.
     */
    public List storedIPList = null;
    
    /**
     * Shows sendPort; sendData parses this text as the port for every connection.
     */
    public Text sendPortText = null;
    
    /**
     * Its items match the control's targetIPSet, and sendData walks its indices from 0 up to that
     * set's size.
     */
    public List targetIPList = null;
    
    /**
     * Log of progress and error lines written by setMessage.
     */
    public List messageList = null;
    /**
     * Counts lines added through setMessage, so that the newest one can be selected by index.
     */
    int messageSize = 0;
    
    /**
     * Static so that main can replace it before the UI is built; setMiddleUI copies it into
     * sendPortText.
     */
    public static String sendPort = "4226";
   

    public FileDistributor()
    {
        fileDistributorControl = 
            new FileDistributorControl(this);
    }
	/**
	 * Takes an optional port as the first argument, then opens the window and blocks until it is
	 * closed.
	 */
	public static void main(String[] args) 
	{
		
        FileDistributor fd = new FileDistributor();
        
        // parseInt is only a check: "5000" replaces the port, while "abc" throws, is ignored, and
        // 4226 stays.
        if(args.length != 0)
        {        
            try{
                Integer.parseInt(args[0]);
                sendPort = args[0];
            }catch(Exception e)
            {
            }
        }
       
		// The port must be settled before this call, because the port field copies sendPort when
		// it is created.
		fd.createSShell();
		// Sizes the shell to what the vertical layout of its three groups needs.
		fd.swtShell.pack();    

		fd.swtShell.open();
		
		// Standard SWT loop: readAndDispatch returns false when no events are waiting, and sleep
		// then waits for the next one.
		while (! fd.swtShell.isDisposed()) 
        {
            if (!fd.swtDisplay.readAndDispatch())
                fd.swtDisplay.sleep();
        }
		
        fd.swtDisplay.dispose();
    }

    
	/**
	 * Creates the shell, the three areas and the startup values, in that order.
	 */
	private void createSShell() 
	{
         
        // swtDisplay is still null here, so SWT uses its current or default display, which is then
        // kept.
        swtShell = new Shell(swtDisplay);
        swtDisplay = swtShell.getDisplay();
        
        swtShell.setText(versionText);
        
        
        // The vertical RowLayout stacks the groups in the order they are created, top, middle,
        // then bottom.
        swtShell.setLayout(new RowLayout(SWT.VERTICAL));
                
        setTopUI();
        setMiddleUI();
        setBottomUI(); 
        
        
        // Runs after the widgets exist because it writes into them; when it returns null, the
        // fields stay empty.
        Properties defaultValues = 
                FileManager.loadFileInformation();   
        
        if(defaultValues != null)
        {
            sendFileText.setText
                (defaultValues.get("sendFileName").toString());
            receivePathText.setText
                (defaultValues.get("receivePath").toString());
            receiveFileNameText.setText
                (defaultValues.get("receiveFileName").toString());
        }
        
        // Must follow setMiddleUI, because it adds the loaded addresses to storedIPList.
        fileDistributorControl.loadCurrentAgentList();
    }
    
	
    /*-----------------------------------------
	 *  top area ui 
	 *-----------------------------------------*/
    private void setTopUI()
    {
        // The group has no layout, so its children are placed by absolute pixel bounds.
        Group topFileGroup = new Group(swtShell, SWT.SHADOW_IN);
        topFileGroup.setText("File Setting");
        
        Label fileNameLabel = new Label(topFileGroup, SWT.NONE);
        fileNameLabel.setBounds(new Rectangle(10, 20, 70, 25));
        fileNameLabel.setText("Send file:");
        
        sendFileText = new Text(topFileGroup, SWT.BORDER);
        sendFileText.setBounds(new Rectangle(80, 16, 450, 28));
        // Read-only; the path is only set through the file dialog via setFileNameString.
        sendFileText.setEditable(false);
        
        selectFileButton = new Button(topFileGroup, SWT.NONE);
        selectFileButton.setBounds(new Rectangle(530, 16, 100, 30));
        selectFileButton.setText("Select file");
        // The dialog result reaches sendFileText through setFileNameString.
        selectFileButton.addSelectionListener(
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                  fileDistributorControl.openFile();
                }
            });
        
        Label receivePathLabel = 
            new Label(topFileGroup, SWT.NONE);
        receivePathLabel.setBounds
            (new Rectangle(10, 52, 90, 25));
        receivePathLabel.setText("Receive path:");
        
        receivePathText = new Text(topFileGroup, SWT.BORDER);
        receivePathText.setBounds
            (new Rectangle(100, 46, 300, 28));
        
        Label receiveFileNameLabel = 
            new Label(topFileGroup, SWT.NONE);
        receiveFileNameLabel.setBounds
            (new Rectangle(400, 52, 120, 25));
        receiveFileNameLabel.setText("Receive file name:"); 
        
        receiveFileNameText = new Text(topFileGroup, SWT.BORDER);
        receiveFileNameText.setBounds
            (new Rectangle(520, 46, 100, 28));
      
    }
   
    
    /*-----------------------------*
     *  middle area ui 
     *-----------------------------*/
    private void setMiddleUI()
    {
        Group middleTargetServerGroup = new Group(swtShell, SWT.SHADOW_IN);
        middleTargetServerGroup.setText("Destination Server setting");
        
        // Enter in this field adds the typed address, the same as the Add IP button.
        addAgentIPText = new Text(middleTargetServerGroup, SWT.BORDER);
        addAgentIPText.setBounds
            (new Rectangle(10, 36, 150, 28));
        addAgentIPText.addKeyListener(new KeyListener()
        {
            public void keyReleased(KeyEvent ke)
            {                
            }
            public void keyPressed(KeyEvent ke)
            {
                if(ke.keyCode == SWT.CR) // Enter
                    fileDistributorControl.addIP ();
            }
        });
        
        Button addIPButton = 
            new Button(middleTargetServerGroup, SWT.NONE);
        addIPButton.setBounds
            (new Rectangle(165, 36, 75, 30));
        addIPButton.setText("Add IP");
        addIPButton.addSelectionListener(
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    fileDistributorControl.addIP();
                }
            });
        
        Label currentServerLabel = new Label(middleTargetServerGroup, SWT.NONE);
        currentServerLabel.setBounds
            (new Rectangle(10, 70, 150, 20));
        currentServerLabel.setText("Current agent list");
        
        // MULTI lets several addresses be selected, so addToTarget can move them all at once; a
        // double-click does the same.
        storedIPList = new List(middleTargetServerGroup, SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
        storedIPList.setBounds
            (new Rectangle(10, 90, 170, 200));
        storedIPList.addMouseListener(
                new MouseListener()
                {
                    public void mouseDoubleClick(MouseEvent event)
                    {
                        fileDistributorControl.addToTarget(); 
                    }
                    
                    public void mouseDown(MouseEvent event)
                    {
                    }
                    
                    public void mouseUp(MouseEvent event)
                    {
                    }
                });
        
        Button addToTargetButton = new Button(middleTargetServerGroup, SWT.NONE);
        addToTargetButton.setBounds
            (new Rectangle(200, 120, 60, 120));
        addToTargetButton.setText("-->");
        addToTargetButton.setToolTipText("Add to target list");
        addToTargetButton.addSelectionListener(
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    fileDistributorControl.addToTarget();
                }
            });
        
        Label sendPortLabel = new Label(middleTargetServerGroup, SWT.NONE);
        sendPortLabel.setBounds
            (new Rectangle(300, 46, 80, 20));
        sendPortLabel.setText("Send port : ");
        
        sendPortText = new Text(middleTargetServerGroup, SWT.NONE);
        sendPortText.setBounds
            (new Rectangle(380, 46, 80, 20));
        sendPortText.setText(sendPort);
        // Shown for information only; the port can change only through the command-line argument.
        sendPortText.setEditable(false);
        
        Label targetIPLabel = new Label(middleTargetServerGroup, SWT.NONE);
        targetIPLabel.setBounds
            (new Rectangle(300, 70, 170, 20));
        targetIPLabel.setText("Target agent IP");
        
        // Single-selection list; a double-click removes the selected target.
        targetIPList = new List(middleTargetServerGroup, SWT.V_SCROLL | SWT.BORDER);
        targetIPList.setBounds
            (new Rectangle(300, 90, 170, 200));
        targetIPList.addMouseListener(
                new MouseListener()
                {
                    public void mouseDoubleClick(MouseEvent event)
                    {
                        fileDistributorControl.removeFromTargetList();
                    }
                    
                    public void mouseDown(MouseEvent event)
                    {
                    }
                    
                    public void mouseUp(MouseEvent event)
                    {
                    }
                });
        
        Button moveFilesButton = new Button(middleTargetServerGroup, SWT.NONE);
        moveFilesButton.setBounds
            (new Rectangle(480, 130, 150, 100));
        moveFilesButton.setText("Move files");
        moveFilesButton.addSelectionListener(
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    // Runs the whole transfer inside this handler, on the UI thread.
                    fileDistributorControl.sendData();
                }
            });
        
        Button removeFromListButton = new Button(middleTargetServerGroup, SWT.NONE);
        removeFromListButton.setBounds
            (new Rectangle(480, 250, 150, 30));
        removeFromListButton.setText("Remove from list");
        removeFromListButton.addSelectionListener(
                new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        fileDistributorControl.removeFromTargetList();
                    }
                });
        
        Button saveIPListButton = new Button(middleTargetServerGroup, SWT.NONE);
        saveIPListButton.setBounds
            (new Rectangle(10, 290, 150, 30));
        saveIPListButton.setText("Save IP List");        
        saveIPListButton.addSelectionListener(
                new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        // Saves the control's currentAgentList, the same addresses shown in
                        // storedIPList.
                        FileManager.saveIPList(fileDistributorControl.currentAgentList);
                    }
                });
        
    }
    
    
    /*--------------------------*
     *  Bottom area ui 
     *--------------------------*/     
    private void setBottomUI()
    {
        Group bottomGroup = new Group(swtShell, SWT.SHADOW_IN);
        bottomGroup.setText("Message");
        
        // Scrolls both ways so that long error lines stay readable.
        messageList = new List(bottomGroup, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        messageList.setBounds
            (new Rectangle(10, 30, 620, 130));
    }
    
    
    /**
     * Shows a modal box that blocks until OK is pressed; the text is set as the box title.
     */
    public void showAlertMessage(String message)
    {
        MessageBox mb = new MessageBox(swtShell, SWT.OK);
        
        mb.setText(message);
        mb.open();
    }   
    
    /**
     * Appends a line and selects it so the newest entry stays in view.
     */
    public void setMessage(String message)
    {
        messageList.add(message);
        // Post-increment selects the line just added: the first message is index 0, then the
        // counter becomes 1.
        messageList.setSelection(messageSize++);        
    }
    
    /**
     * Also sets the path as a tooltip so that a path too long for the field can still be read.
     */
    public void setFileNameString(String fileFullPath)
    {
        sendFileText.setText(fileFullPath);
        sendFileText.setToolTipText(fileFullPath);
    }
}
