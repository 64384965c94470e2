/*
 * Shows a dialog for browsing local storage and choosing a folder or a file, and reports the
 * choice to the hosting activity through Callbacks. newInstance stores the start folder, mode and
 * resource ids in the arguments Bundle, and onAttach reads them back. onCreateDialog builds the
 * list and path labels in code. onItemClick changes currentDirectory, currentFile and fileList,
 * which the OK handler set in onStart reads later. getDirectoryContent fills fileList, and the
 * DirectoryDisplay adapter reads that outer field directly rather than its own copy.
 */
package jp.co.velralio.ssdk.library.function.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileSelectFragment extends DialogFragment
	implements OnItemClickListener {
	
	/**
	 * Implemented by the host activity; onAttach throws IllegalStateException otherwise.
	 */
	public interface Callbacks {
		boolean isValid(String Path, String Filename);
		void onConfirmSelect(String Path, String Filename);
		void fileSyncFinished(Boolean download);
	}
	
	public enum Mode { DirectorySelector, FileSelector }
	
	private String mCurrentFolder;
	private File currentDirectory;
	private File currentFile;
	private ArrayList<File> fileList; 
	private TextView selectedFile;
	private TextView selectedPath;
	private FilenameFilter fileFilter;
	private Mode selectionMode;
	private ListView directoryView;
	

	private LinearLayout root;
	private int resourceID_OK;
	private int resourceID_Cancel;
	private int resourceID_Title;
	private int resourceID_Icon;
	private int resourceID_Dir;
	private int resourceID_File;
	
	/**
	 * Name of a placeholder File that getDirectoryContent puts first in a listing; clicking any
	 * entry with this name moves up one folder.
	 */
	final String PARENT = "◀";
	
	private Callbacks mCallbacks;
	
	/**
	 * Only the Bundle survives fragment re-creation, so every setting goes into the arguments
	 * rather than into fields.
	 */
	public static FileSelectFragment newInstance(Mode mode, int captionOK,
		int captionCancel, int titleResID, int iconResID, int Directory_iconResID, int File_iconResID, String currentFolder) {
		
	    // Create new fragment of this type and supply input as an argument.
	    FileSelectFragment fragment = new FileSelectFragment();
	    Bundle bundle = new Bundle();
	    
	    bundle.putString("currentFolder", currentFolder);
	    bundle.putInt("mode", mode.ordinal());
	    bundle.putInt("captionOK", captionOK);
	    bundle.putInt("captionCancel",captionCancel);
	    bundle.putInt("popupTitle", titleResID);
	    bundle.putInt("iconPopup", iconResID);
	    bundle.putInt("iconDirectory", Directory_iconResID);
	    bundle.putInt("iconFile",  File_iconResID);
	    fragment.setArguments(bundle);	    
	    return fragment;
	}
	
	/**
	 * Folders always pass, so the user can still navigate into them. For extension ".pdf" the
	 * pattern becomes ".{0,}\.PDF$" after uppercasing, so "report.Pdf" matches; the backslash
	 * escapes the extension's first character.
	 */
	public static FilenameFilter FiletypeFilter(final ArrayList<String> fileExtensions) {
		return new FilenameFilter() {
			public boolean accept(File dir, String name ) {
				// accept receives only a bare name, so the full path is rebuilt to test for a
				// folder.
				boolean found	= new File(String.format("%s/%s", dir.getAbsolutePath(), name)).isDirectory();
				if (found) return found;
				for (String extension : fileExtensions) {
					String sfilter	= String.format(".{0,}\\%s$", extension);
					
					sfilter= sfilter.toUpperCase(Locale.getDefault());
					name	= name.toUpperCase(Locale.getDefault());
					found = name.matches(sfilter);
					if (found) break;
				}
				return found;
		   }
		};				
	}
		
	/**
	 * getDirectoryContent reads the filter on every listing, so it must be set before the dialog
	 * is created to affect the first listing.
	 */
	public void setFilter (FilenameFilter fileFilter) {
		this.fileFilter	= fileFilter;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof Callbacks)) {
		    throw new IllegalStateException(
		            "Activity must implement fragment's callbacks.");
	    }
	
	    mCallbacks	= (Callbacks)activity;
	    fileList	= new ArrayList<File>();
	    mCurrentFolder = getArguments().getString("currentFolder");
	    
	    // tasks that need to be loaded late use the Bundle..

	    resourceID_OK 		= getArguments().getInt("captionOK");
	    resourceID_Cancel	= getArguments().getInt("captionCancel");
	    resourceID_Title	= getArguments().getInt("popupTitle");
	    resourceID_Icon		= getArguments().getInt("iconPopup");
	    resourceID_File		= getArguments().getInt("iconFile");
	    resourceID_Dir		= getArguments().getInt("iconDirectory");
	    // The mode travels as its ordinal and is turned back into the enum by indexing values().
	    selectionMode		= Mode.values()[getArguments().getInt("mode")];
	}
	
	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		ViewGroup.LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		root	= new LinearLayout(this.getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(lps);
		
		// A null or empty start folder falls back to the external storage root, and the next line
		// does the same when the path is not an existing folder.
		String path	= (mCurrentFolder==null || mCurrentFolder.length()==0) ? Environment.getExternalStorageDirectory().getAbsolutePath() : mCurrentFolder;
		currentDirectory	= new File(path);
		if (!currentDirectory.isDirectory()) currentDirectory	= Environment.getExternalStorageDirectory();
		fileList			= getDirectoryContent(currentDirectory);
		
		DirectoryDisplay directoryList = new DirectoryDisplay(this.getActivity(), fileList);
		
		// The list has a fixed height of 200 pixels.
		lps	= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 200, 0);
		directoryView		= new ListView(getActivity());
		directoryView.setLayoutParams(lps);
		directoryView.setBackgroundColor(Color.LTGRAY);
		directoryView.setAdapter(directoryList);
		directoryView.setOnItemClickListener(this);
		root.addView(directoryView);

		// a separator line
		
		View sep	= new View(getActivity());
		sep.setBackgroundColor(Color.CYAN);
		root.addView(sep, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 2));

		lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
		LinearLayout hLayout	= new LinearLayout(getActivity());
		hLayout.setOrientation(LinearLayout.HORIZONTAL);
		hLayout.setLayoutParams(lps);
		root.addView(hLayout);
		
		String message	= null;
		
		selectedPath	= new TextView(getActivity());
		message	= currentDirectory.getAbsolutePath() + "/";
		selectedPath.setText(message);
		selectedPath.setTextColor(Color.BLACK);
		hLayout.addView(selectedPath);
	
		if (selectionMode == Mode.FileSelector) {
		
			selectedFile	= new TextView(getActivity());
			selectedFile.setGravity(Gravity.LEFT);
			selectedFile.setPadding(2, 0, 6, 0);
			selectedFile.setTextColor(Color.BLACK);
			hLayout.addView(selectedFile);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setView(root);
		
		builder.setIcon(resourceID_Icon);
		builder.setTitle(resourceID_Title);
		
		// A positive button must be declared here so that getButton in onStart can find it.
		builder.setPositiveButton(resourceID_OK, new DialogInterface.OnClickListener() {
		       @Override
		       public void onClick(DialogInterface dialog, int id) {
		    	   // does nothing here, the listener is replaced in onStart
		       }
		   });
		          
		builder.setNegativeButton(resourceID_Cancel, new DialogInterface.OnClickListener() {
		       @Override
		       public void onClick(DialogInterface dialog, int id) {
		         // Cancel is reported as a null path and a null file name.
		         mCallbacks.onConfirmSelect(null, null);
		       }          
		   });
		return builder.create();
	}
    
    @Override
    public void onStart() {
        super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
        AlertDialog dialog = (AlertDialog)getDialog();
        if(dialog != null) {
        	// A View.OnClickListener set directly on the button replaces the dialog's own
        	// handling, so the dialog no longer closes by itself and stays open while isValid
        	// rejects the selection.
        	Button positiveButton = (Button) dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	final String filePath	= currentDirectory.getAbsolutePath();
                	// In directory mode no file rows are listed, so currentFile stays null and the
                	// callbacks receive a null file name.
                	final String fileName	= currentFile != null ? currentFile.getName() : null;
                	if (mCallbacks.isValid(filePath, fileName)) {
               			// The dialog is dismissed before the selection is reported.
               			dismiss();
               			mCallbacks.onConfirmSelect(filePath, fileName); 
                	}
                }
            });
        }
    }
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		if (position < 0 && position >= fileList.size()) return;
		
		File target	= fileList.get(position);
		String name	= target.getName();
		
		// Both real folders and the placeholder entry navigate; the placeholder moves to
		// getParentFile.
		if (target.isDirectory() || name.equals(PARENT)) {
			if (name.equals(PARENT))	currentDirectory	= currentDirectory.getParentFile();
			else currentDirectory	= target;
			
			// A new adapter is built because fileList now refers to a new list.
			fileList	= getDirectoryContent(currentDirectory);
    		DirectoryDisplay directoryList = new DirectoryDisplay(this.getActivity(), fileList);
			directoryView.setAdapter(directoryList);
			directoryView.setBackgroundColor(Color.LTGRAY);
			
			// Any earlier file choice is cleared when the folder changes.
			currentFile	= null;
			String message	= currentDirectory.getAbsolutePath();
			// The trailing slash is added except at the root, whose path already ends in one.
			if (currentDirectory.getParent() != null) message += '/'; 
			selectedPath.setText(message);
			if (selectionMode == Mode.FileSelector) selectedFile.setText(null);
		}
		else {
			currentFile	= null;
			String message	= currentDirectory.getAbsolutePath();
			if (currentDirectory.getParent() != null) message += '/'; 
			selectedPath.setText(message);
			
			if (position >= 0 && position < fileList.size()) {
				currentFile 		= fileList.get(position);
				String currentFileName	= target.getName();
				if (!currentFile.isDirectory() && !currentFileName.equals(PARENT)) {
					if (selectionMode == Mode.FileSelector) selectedFile.setText(currentFile.getName());
				}
			}
		}
	}
	
	/**
	 * android.R.layout.test_list_item has a TextView as its root, which is why getView can cast
	 * the result of super.getView.
	 */
	private class DirectoryDisplay extends ArrayAdapter<File> {
		public DirectoryDisplay(Context context, List<File> objects) {
		super(context, android.R.layout.test_list_item, objects);
		}
		
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Files get the file icon, folders the folder icon, and the placeholder gets -1, so no
		// icon is drawn for it. The ICON > 0 test also skips a resource id of 0.
		int ICON = resourceID_File;
			
		TextView v = (TextView)super.getView(position, convertView, parent);
		if (fileList.get(position) != null) {
			String path = fileList.get(position).getName();
			v.setText(path);
			
			if (fileList.get(position).isDirectory()) ICON = resourceID_Dir;

			if (path.equals(PARENT)) ICON = -1;
			
            if(ICON > 0)
            	v.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(ICON), null, null, null);
		}
		return v;
	}
	}
/**
 * The placeholder comes first whenever the folder has a parent. If listFiles returns null, for
 * example for an unreadable folder, the result holds only that placeholder. In directory mode only
 * folders are kept, hidden entries are always dropped, and entries stay in the order listFiles
 * returns them.
 */
private ArrayList<File> getDirectoryContent(File path) {
	ArrayList<File> list = new ArrayList<File>();
	
	File[] dirList	= null;
	if (fileFilter != null) dirList	= path.listFiles(fileFilter);
	else dirList	= path.listFiles();
	
	if (path.getParent() != null) list.add(new File(PARENT));
	
	if (dirList == null) return list;
	
	for (File file : dirList) {
		boolean addEntry	= selectionMode == Mode.DirectorySelector ? file.isDirectory() : true;
		addEntry = addEntry && !file.isHidden();
		if (addEntry)list.add(file);
		
	}
	return list;
}
}
