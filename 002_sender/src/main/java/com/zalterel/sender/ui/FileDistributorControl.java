/*
 * Holds the state behind the distributor window: the known agent addresses (currentAgentList,
 * mirrored by storedIPList) and the chosen targets (targetIPSet, mirrored by targetIPList). The
 * window's handlers call these methods, which read input from the parent's public widgets and
 * write results back to its lists, alerts and log. sendData checks the inputs, saves them through
 * FileManager, reads the file once with FileSender, then sends the same lines to each target in
 * list order. A failed send is logged and the loop goes on to the next agent.
 */
package com.zalterel.sender.ui;

import com.zalterel.sender.FileSender;
import com.zalterel.sender.util.FileManager;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class FileDistributorControl 
{ 
    FileDistributor parent;
    
    /**
     * Public because the Save IP List button hands it to FileManager; loadCurrentAgentList
     * replaces it.
     */
    public Vector<String> currentAgentList;
    
    /**
     * Stops the same address from entering targetIPList twice; its size is also used as that
     * list's item count.
     */
    private HashSet<String> targetIPSet;
       
    public FileDistributorControl(FileDistributor fd)
    {
        parent = fd;
        
        currentAgentList = new Vector<String>();   
        targetIPSet = new HashSet<String>();  
    }
    
    /**
     * Select the sending file and remember its directory.
     *
     */
    public void openFile()
    {
        FileDialog fileDialog = new FileDialog(parent.swtShell, SWT.OPEN);
        fileDialog.setText("Select file !!!");
        
        // Starts the dialog in the last saved directory if it still exists, otherwise in "C:\".
        String savedPath = FileManager.loadPath();
        String path = "C:\\";
        
        if(savedPath != null)
        {
            File savedDir = new File(savedPath);

            if(savedDir.isDirectory())
                path = savedPath;
        }
         
        fileDialog.setFilterPath(path);
        
        // open returns null when the dialog is cancelled.
        String fileFullPath = fileDialog.open();
         
        if(fileFullPath == null)
        {
            parent.setMessage("You must select file.");
            
            return;
        }
        
        parent.setFileNameString(fileFullPath);
        
        // The directory is everything before the last platform separator. A path without one is
        // shown but its directory is not remembered.
        int idx = fileFullPath.lastIndexOf(File.separator);
        
        if(idx == -1) return;
        
        // For "C:\data\a.txt" this keeps "C:\data", the start folder for the next dialog.
        String tempPath = fileFullPath.substring(0, idx);
        
        FileManager.savePath(tempPath);
    }
    
    
    
    /**
     * add to ip.
     *
     */
    public void addIP()
    {
        // Trimmed and lowercased, so " Host1 " and "host1" count as one entry; an empty field does
        // nothing.
        String tempIP = parent.addAgentIPText.getText().trim().toLowerCase();

        if(tempIP.equals("")) return;
        
        Iterator<String> iterator = currentAgentList.iterator();

        while(iterator.hasNext())
        {
            String tempIPCurrent = iterator.next();

            // On a duplicate the alert is shown and the typed text stays in the field.
            if(tempIP.equals(tempIPCurrent))
            {
                parent.showAlertMessage("IP [" + tempIP + "] is already exist.");
                return;
            }
        }

        // Added to the list and the widget together, so index size()-1 is the new item in both.
        currentAgentList.addElement(tempIP);    

        parent.storedIPList.add(tempIP);
        parent.storedIPList.setSelection(currentAgentList.size() - 1);

        // The field is cleared only after a successful add.
        parent.addAgentIPText.setText("");
    }
            
    /**
     * Add to target.
     *
     */
    public void addToTarget()
    {
        int [] indexList = parent.storedIPList.getSelectionIndices();
        
        if(indexList.length == 0)
        {
            parent.showAlertMessage("You must select at least one data.");
            
            return;
        }
       
        for(int idx: indexList)
        {
            String tempData = parent.storedIPList.getItem(idx);
            
            // Selected addresses already in the targets are skipped; new ones are appended in
            // index order.
            if(!targetIPSet.contains(tempData))
            {
                parent.targetIPList.add(tempData);
                targetIPSet.add(tempData);
            }
        }
    }
    
    
    /**
     * Load current agent list
     *
     */
    public void loadCurrentAgentList()
    {
        // A null result becomes an empty list; otherwise entries are trimmed and blank ones
        // dropped, so ["a ", "", "b"] becomes ["a", "b"].
        currentAgentList = 
            FileManager.loadIpList();
        
        if(currentAgentList == null)
            currentAgentList = new Vector<String>();
        else
        {
            Vector<String> tempList = new Vector<String>();
            int loop = 0;
        
            for(; loop < currentAgentList.size(); loop++)
            {
                String temp = currentAgentList.elementAt(loop).trim();
                
                if(!temp.equals(""))
                {
                    parent.storedIPList.add(temp);               
                    tempList.addElement(temp);
                }
            }
            
            // The cleaned list replaces the loaded one, so that its indices match storedIPList.
            currentAgentList = tempList;
        }
    }
    
    
    /**
     * Remove from target agent list.
     *
     */
    public void removeFromTargetList()
    {
        // Returns -1 when nothing is selected, and then nothing changes.
        int idx = parent.targetIPList.getSelectionIndex();
        
        if(idx != -1)
        {
            String data = parent.targetIPList.getItem(idx);
            parent.targetIPList.remove(idx);
            
            // Removed from the set too, so the address can be added again later.
            targetIPSet.remove(data);
        }
    }
    
    public void sendData()
    {
        try
        {
            String sendFileName = parent.sendFileText.getText();
            
            // Checks run in order: file, path, name, then targets; the first one that fails shows
            // an alert and stops the send. The trim is only for the check, and the untrimmed text
            // is what gets sent.
            if(sendFileName.trim().length() == 0)
            {
                parent.showAlertMessage("You must select transfer file.");    
                return;
            }
            
            String receivePath = parent.receivePathText.getText();
            
            if(receivePath.trim().length() == 0)
            {
                parent.showAlertMessage("You must specify destination path.");     
                return;
            }
            
            String receiveFileName = parent.receiveFileNameText.getText();
            
            if(receiveFileName.trim().length() == 0)
            {
                parent.showAlertMessage("You must specify destination file name.");    
                return;
            }
            
            int targetSize = targetIPSet.size();
            
            if(targetSize == 0)
            {
                parent.showAlertMessage("You must add at least one target agent.");    
                return;
            }
            
            // Saved before the file is read, so these values are restored at the next start even
            // if sending fails.
            FileManager.saveFileInformation(sendFileName, receivePath, receiveFileName);
            
            parent.setMessage("---------------- Start ---------------");
            
            FileSender fs = new FileSender();            
            // Read once and reused for every agent; a read failure goes to the outer catch, and
            // nothing is sent.
            Vector<String> sendFileData = 
                fs.readSendingFile(sendFileName);
            
            int sendPort = Integer.parseInt(parent.sendPortText.getText());
            
            // Uses the set size as the count of targetIPList items, since both hold the same
            // addresses.
            for(int loop = 0; loop < targetSize; loop++)
            {
                String tempIP = parent.targetIPList.getItem(loop);
                
                parent.setMessage("Sending -" + tempIP);
                
                try
                {
                    // Waits 100 ms before each connection.
                    Thread.sleep(100);
                    
                    fs.sendFile(tempIP,sendPort, 
                        receivePath, receiveFileName, sendFileData);
                    
                    parent.setMessage("Send OK -" + tempIP);
                }catch(Exception e)
                {                    
                    // A failure is logged with its message, and the loop moves on to the next
                    // agent.
                    parent.setMessage("***** ERROR : " + e.getMessage() + " *****");
                }
            }
            
            parent.setMessage("---------------- End ---------------");            
        
        }catch(Exception e)
        {
            String message = e.getMessage();
            
            // A message equal to FileSender.tooBigFile gets a fixed log line; any other message is
            // logged as it is.
            if(message.equals(FileSender.tooBigFile))
                parent.setMessage("***** ERROR : Too big file *****");
            else
                parent.setMessage("***** ERROR : " + message + " *****");
        }
    }
}
