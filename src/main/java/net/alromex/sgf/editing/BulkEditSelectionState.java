/*
 * Records which source a bulk edit applies to (the explicit selection, the current game, the
 * current collection or a list of file names) and runs a BulkProcess over it. processSelected
 * tests the flags in that order and acts on the first one set, so several true flags never
 * combine. For a file list, each file is opened, every game in it is processed and the file is
 * written back. NodeProcess turns the per-game call into a per-node callback over whole subtrees
 * and commits the game's background editor afterwards.
 */
package net.alromex.sgf.editing;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.selection.UserSelection;

public class BulkEditSelectionState {
	//Whether file list is a selection source
	private boolean fileList;
	//Whether current collection is the selection source
	private boolean currentFile;
	//Whether current game is the selection source
	private boolean currentGame;
	//Whether explicitly selected nodes is the selection source
	private boolean selection;
	private boolean selectionVars;
	
	//Selected file list.
	private String[] selectedFiles;
	
	public BulkEditSelectionState() {
	}
	
	/**
	 * Interface: process a game with selected locations.
	 */
	public static interface BulkProcess {
		/**
		 * locList null means the whole game; vars is selectionVars for an explicit selection and
		 * true otherwise.
		 */
		public void processGame(Game g,List<Location> locList,boolean vars);
	}
	
	public static abstract class NodeProcess implements BulkProcess {
		protected abstract void processNode(GameEditor editor,Node n);
		protected void processLocation(GameEditor editor,Location loc) {
			if (loc instanceof Node)
				processNode(editor,(Node)loc);				
			// Each node is handled before its children, and children are visited from the last
			// index down to zero, so the whole subtree is covered.
			for (int ct=loc.getChildCount()-1;ct>=0;ct--)
				processLocation(editor,loc.getChildAt(ct));
		}
		// locList==null means entire game.
		@Override
		public void processGame(Game g,List<Location> locList,boolean vars) {
			GameEditor editor=g.getBackgroundEditor();
			try {
				if (locList==null)
				{
					processLocation(editor,g.getRoot());
				} else {
					for (int ct=locList.size()-1;ct>=0;ct--)
						processLocation(editor,locList.get(ct));
				}
			} finally {
				// In finally, so edits already made through the editor are committed even if
				// processing throws.
				editor.commit();
			}
		}
	}
	
	/**
	 * Nothing stops several flags from being true; processSelected decides by its order of checks.
	 */
	public void setState(boolean sel,boolean selVars,boolean g,boolean coll,
			boolean files,String[] filenames) {
		this.selection=sel;
		this.selectionVars=selVars;
		this.currentGame=g;
		this.currentFile=coll;
		this.fileList=files;
		this.selectedFiles=filenames;
	}
	
	public boolean isFileList() {
		return fileList;
	}
	public boolean isSGFFile() {
		return currentFile;
	}
	public boolean isGame() {
		return currentGame;
	}
	public boolean isSelection() {
		return selection;
	}
	public boolean isSelectionVars() {
		return selectionVars;
	}
	public String[] getSelectedFiles() {
		return selectedFiles;
	}	
    
	protected void processGame(Game g,BulkProcess proc) {
		proc.processGame(g,null,true);
	}
	
	protected void processFile(SGFFile file,BulkProcess proc) {
		for (int ct=0;ct<file.getGameCount();ct++)
		{
			processGame(file.getGame(ct),proc);
		}
	}

	protected void processSelectedFiles(BulkProcess proc) {
		// The selected-files array must be non-null whenever fileList is the chosen source.
		for (int ct=0;ct<getSelectedFiles().length;ct++)
		{
			File file=new File(getSelectedFiles()[ct]);
			try
			{
				SGFFile sgf=SGFUtil.openFileFinder(file);
				// A null from openFileFinder means the file is read from disk into a new SGFFile.
				if (sgf==null)
				{
					sgf=new SGFFile();
					sgf.readFile(file);
				}
				processFile(sgf,proc);
				// Written only after every game in it is processed; an error on one file moves on
				// to the next file.
				sgf.writeFile();
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} catch (SGFReadError e) {

			}
		}

	}	
	
	public void processSelected(Game g,UserSelection sel,BulkProcess proc) {
		if (selection)
		{
			proc.processGame(g,sel.getLocations(),selectionVars);
		} else if (currentGame)
		{
			processGame(g,proc);
		} else if (currentFile)
		{
			processFile(g.getSGFFile(),proc);
		} else if (fileList)
		{
			// With no flag set, no processing happens.
			processSelectedFiles(proc);
		}		
	}
}
