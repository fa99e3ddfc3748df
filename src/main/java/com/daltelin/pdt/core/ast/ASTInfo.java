/*
 * Tracks the parse state kept for one source input (an IFile, an IDocument, a java.io.File or any
 * other object), for use by the AST manager. It holds the compilation units built at different
 * D-levels, a modification stamp and the file buffers of included sources, and these together
 * decide whether the AST still matches its input. Buffers are connected through the Eclipse file
 * buffer manager and disconnected on removal or dispose. All buffer bookkeeping is guarded by the
 * bufferReferences lock. For editor documents it can also mirror the live text into a temporary
 * file that is rewritten only when the document has changed.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTListener;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Default implementation for AST info
 * Adds some extra functionality that's only intended to be used by the ast manager
 * 
 */
@SuppressWarnings("deprecation")
public final class ASTInfo implements IASTInfo {
    
    /**
     * Starts from ASTManager.fExpandDefault and changes only through setExpand.
     */
    private int expand;
    /**
     * OS path of the input, derived in the constructor; it stays null for inputs it cannot
     * resolve, and then startCopy makes no temp file.
     */
    private String location;
    
    /**
     * Lists the connected include buffers in insertion order; its monitor also guards
     * bufferPathMap.
     */
    private final List<BufferReference> bufferReferences = Collections.synchronizedList(new ArrayList<>());
    /**
     * Plain HashMap keyed by buffer.getLocation(), so every access must hold the bufferReferences
     * lock.
     */
    private final Map<IPath, BufferReference> bufferPathMap = new HashMap<>();
    
    private final List<IASTListener> listeners = Collections.synchronizedList(new ArrayList<IASTListener>());
    
    private IASTContext astcontext = null;
    
    private final List<Integer> hiddenTokens = new ArrayList<Integer>();
    
    /**
     * Counts how many users currently hold this AST, through increment and decrement.
     */
    private volatile int 					count;
    /**
     * Holds the most recent unit set at any D-level, so it can be the same object as cu or
     * cu_skeletal_only.
     */
    private volatile ICompilationUnit 		cu_skeletal;
    private volatile ICompilationUnit 		cu_skeletal_only;
    private volatile ICompilationUnit 		cu;
    private final Object doc;
    /**
     * The value -1 means never stamped or invalidated, and isSynchronized then always returns
     * false.
     */
    private volatile long	stamp = -1L;
    private IProgressMonitor monitor;
    /**
     * Starts at -1 until setState is called.
     */
    private int state = -1;

    private final Object mutex = new Object();
    private int offset = 0;

	private boolean tempFileInited;
	private File tempFile;
	private int changes = 0;
	private boolean cachingEnabled;
	
	
	/**
     * Mutex object, thread synchronization document.
     * Lock with
     *		synchronized (mutex) {}
     * @return mutex
     */
    public Object getMutex() {
        return mutex;
    }
    
    public Object getInput() { return doc; }
	public List<Integer> getHiddenTokens() { return hiddenTokens; }
	/**
	 * With no context set, callers get Propath.EMPTY_PROPATH instead of null.
	 */
	public IPropath getPropath() { return (astcontext == null ? Propath.EMPTY_PROPATH : astcontext.getPropath()); }
    public IASTContext getASTContext() { return astcontext; }
    public String getLocation() { return location; }
    
    /**
	 * <p>
	 * Constructor.
	 * </p>
	 * @param doc
	 * 		document/file/file location/editor document
	 */
	public ASTInfo( Object doc ) {
		this.doc = doc;
		expand = ASTManager.fExpandDefault;
		
		// Derives location from the input type; a String or any other type leaves it null.
		if (doc instanceof IFile) {
			final IFile file = (IFile)doc;
			if(file.getLocation() != null)
				this.location = file.getLocation().toOSString();
		}
		else if (doc instanceof IDocument && Platform.isRunning()) {
           // Looks up an already connected buffer for the editor document; if none is connected,
           // or without a running platform (no file buffers), location stays null.
           ITextFileBuffer buffer = ITextFileBufferManager.DEFAULT.getTextFileBuffer((IDocument)doc);
            if(buffer != null && buffer.getLocation() != null) {
                final File file = buffer.getLocation().toFile();
                // A relative buffer location is a workspace path, so it is resolved through the
                // workspace root to an OS path; if that fails, the raw workspace path string is
                // used.
                if(file.isAbsolute())
                    this.location = buffer.getLocation().toString();
                else {
                    IFile fileResource = ResourcesPlugin.getWorkspace().getRoot().getFile(buffer.getLocation());
                    if(fileResource != null && fileResource.getLocation() != null)
                        this.location = fileResource.getLocation().toOSString();
                    else
                        this.location = buffer.getLocation().toString();
                }
            }
		}
		else if (doc instanceof File) {
			this.location = ((File)doc).getAbsolutePath();
		}
		
		// Defaults to a no-op monitor so getMonitor returns non-null until dispose or
		// setMonitor(null).
		monitor = new NullProgressMonitor();
	}
	
    /**
     * Set the ASTContext for this info. 
     */
    public synchronized void setASTContext(IASTContext astcontext) {
        // Rejects null here; dispose is the only place that clears the context.
        if (astcontext == null) throw new IllegalArgumentException("astcontext may not be null");
    	this.astcontext = astcontext;
    }

    public void clearBuffers() {
    	synchronized (bufferReferences) {  	
    		// Takes a snapshot first, because removeBufferReference removes from the same list,
    		// and doing that while iterating the list itself would throw
    		// ConcurrentModificationException.
    		IBufferReference[] refs = 
    			bufferReferences.toArray(new BufferReference[bufferReferences.size()]);
    		
    		for (IBufferReference reference : refs) {
    			removeBufferReference(reference);
    		}	
    		
    		// Drops any entries whose disconnect failed, since removeBufferReference leaves those
    		// in place.
    		bufferReferences.clear();
    		bufferPathMap.clear();
		}
    }
    
    /**
     * Add an existing text file buffer
     * @param buffer
     * @throws IllegalArgumentException if no file buffer is set
     */
    public void addBuffer(ITextFileBuffer buffer) {
    	// Registers the buffer without connecting it; removeBufferReference still disconnects it,
    	// so the caller should hold a connection for it.
    	if (buffer == null) throw new IllegalArgumentException("text file buffer may not be null");
		synchronized (bufferReferences) {
			BufferReference bufferRef = new BufferReference(buffer);
			bufferReferences.add(bufferRef);
			// A second buffer with the same location replaces the map entry, while both entries
			// stay in the list.
			bufferPathMap.put(buffer.getLocation(), bufferRef);
		}
    }
	
    /**
     * Dispose and remove a Buffer Reference.
     * @param bufferReference
     */
    public void removeBufferReference(IBufferReference bufferReference) {
		synchronized (bufferReferences) {

			try {
				ITextFileBuffer buffer = bufferReference.getBuffer();
				ResourcesPlugin.getWorkspace();
				ITextFileBufferManager manager = 
					FileBuffers.getTextFileBufferManager();
				
			    // Releases one connection on the buffer's location, matching the connect made in
			    // getDocument.
			    manager.disconnect(buffer.getLocation(), null);
			    
				// Runs only after a successful disconnect; on CoreException or
				// IllegalStateException the reference stays in both the list and the map.
				bufferReferences.remove(bufferReference);
				bufferPathMap.remove(buffer.getLocation());

			} catch (CoreException ce) {
				OECommonServicesPlugin.log(ce,"com.daltelin.pdt.core");
			}
			catch (IllegalStateException e){
				// ignored
			}
			
		}
    }
	
    /**
	 * Gets a copy of the references to the file buffers of this AST Info
	 */
	public List<IBufferReference> getBufferReferences() {
		// Copies under the lock and wraps the copy, so callers can iterate it without holding the
		// lock, and later changes are not reflected.
		List<IBufferReference> fileBuffers = new ArrayList<IBufferReference>();
		synchronized (bufferReferences) {
			fileBuffers.addAll(bufferReferences);
		}
		
		return Collections.unmodifiableList(fileBuffers);
	}
	
	/**
     * Checks whether or not this AST has been expanded
     * @return expand
     */
    public int expand() { return expand; }

    /**
     * AST has been expanded
     * @param expand
     */
    public synchronized void setExpand(int expand) {
    	this.expand = expand;
    }
    
    /**
	 * Increment the amount of objects accessing this AST.
	 */
	public void increment() {
    	// Not atomic; concurrent callers must serialize increment and decrement themselves.
    	count++;
    }

    /**
     * Decrement. Decrement the amount counter for this AST.
     */
    public void decrement() {
    	count--;
    }
    
    /**
     * Number of objects accessing this AST.
     * @return count
     */
    public int getCount() { return count; }

    /**
     * Sets the compilation unit.
     * @param cu
     */
	public synchronized void setCompilationUnit(ICompilationUnit cu) {
		if (cu == null) throw new IllegalArgumentException("compilation unit may not be null");
		
		// A D-level 8 unit fills both cu and cu_skeletal, and any other level fills cu_skeletal
		// and cu_skeletal_only. For example, setting a level-2 unit and then a level-8 unit makes
		// getCompilationUnit(5) return the level-8 one, while getCompilationUnit(2) still returns
		// the level-2 one.
		if (cu.getDLevel() == 8) {
			this.cu = cu;
			this.cu_skeletal = cu;
		}
		else {
			this.cu_skeletal = cu;
			this.cu_skeletal_only = cu;
		}
	}
	
	/**
     * Gets the compilation unit.
     * @return compilation unit, may be <code>null</code>
     */
	public ICompilationUnit getCompilationUnit() { return getCompilationUnit(8); }
	
	/**
	 * Gets the compilation unit for this specific D-level
	 */
	public ICompilationUnit getCompilationUnit(int dlevel) {
		// Only 8 and 2 map to dedicated fields; every other level gets the latest unit stored in
		// cu_skeletal.
		return dlevel==8 ? cu : dlevel==2 ? cu_skeletal_only : cu_skeletal;
	}
	
	/**
     * Modification stamp for the AST.
     * @see IASTInfo#getModificationStamp
     */
    public long getModificationStamp() { return stamp; }
    
    /**
	 * Adds a listener for {@link IASTInfo}. If the listener has been added the call will return <code>true</code> 
	 * otherwise it will return <code>false</code>.
	 * @param listener
	 * 			AST listener
	 * @return added
	 * @throws IllegalArgumentException 
	 * 			if AST listener is <code>null</code>
	 */
    public boolean addASTListener(IASTListener listener) {
    	if(listener == null) throw new IllegalArgumentException("ast listener may not be null");
    	
    	synchronized (listeners) {
    		// Checks and adds under one lock so two threads cannot both add the same listener; a
    		// duplicate returns false.
    		if(!listeners.contains(listener)) {
    			listeners.add(listener); return true;
    		}
		}
    	return false; 
    }

	/**
	 * <p>
	 * Removes a {@link IASTListener}.
	 * </p>
	 * @param listener
	 * 			AST listener
	 */
	public void removeASTListener(IASTListener listener) {
		synchronized (listeners) { listeners.remove(listener); }
	}
	
	/**
	 * Fire new AST to listeners.
	 * @param root
	 */
	public void fireNewAST(IASTNode root) {
		// Iterates an array snapshot, so a listener can add or remove listeners during its
		// callback without breaking the loop.
		IASTListener[] l = listeners.toArray(new IASTListener[listeners.size()]);
		
		for (IASTListener listener : l) {
			listener.astCreated(root);
		}
	}
	
	/**
	 * Fire the AST is about to be invalidated
	 */
	public void fireAboutToDispose() {
		// Uses the same snapshot approach as fireNewAST.
		IASTListener[] l = listeners.toArray(new IASTListener[listeners.size()]);
		
		for (IASTListener listener : l) {
			listener.aboutToDispose();
		}
	}
	
	/**
	 * <p>
	 * Checks whether the {@link ICompilationUnit} is in sync with its associated {@link IFile} and buffers.
	 * </p>
	 * 
	 * <code>
      	<pre>
      		IFile file = ...;
      		IAstInfo info = ...;
      		
      		synchronized(info) // lock on info
      		{
		      	if (info.isSynchronized()) 
		        {
		            // -- synchronized --
		        }
		        else 
		        {   
		            // -- not synchronized --
		        }
      		}
	  	</pre> 
  		</code>
	 */
	public boolean isSynchronized() {
		return isSynchronized(8);
	}
	
	/**
	 * Returns <code>true</code> if {@link ICompilationUnit} is the same as the {@link IFile} and associated buffers. 
	 */
	public boolean isSynchronized(int dlevel) {
		
		// Requires a stamp, a unit at the requested level that reports itself synchronized, and
		// every include buffer unchanged since its stamp was taken.
		if (stamp == -1) return false;

		final ICompilationUnit cu = getCompilationUnit(dlevel);
		if(cu != null && cu.isSynchronized()) {
			synchronized (bufferReferences) {
				for (IBufferReference bufferReference : bufferReferences) {
					if (!bufferReference.isSynchronized()) {
						return false;
					}
				}
			}
			
			// For a File input, the stored stamp must equal lastModified. For example, with the
			// stamp set to 1000, a file saved again at 2000 makes this false. An unreadable File
			// falls through to true.
			if (doc instanceof File) {
				File f = (File)doc;

				if (f.canRead()) {
					if (getModificationStamp() == f.lastModified())	return true;
					else return false;
				}

			}
			else if (doc instanceof String){
				return true;
			}
			return true;
		}
		
		return false;
	}
	
    /**
	 * Update the file modification stamp
	 * @param modificationStamp
	 */
    public synchronized void updateModificationStamp(long modificationStamp) {
    	// Also re-snapshots every include buffer, so later isSynchronized checks compare against
    	// the buffer states as of this call.
    	stamp = modificationStamp;
    	
    	synchronized (bufferReferences) {
    		for(IBufferReference bufferReference : bufferReferences) {
        		bufferReference.updateModificationStamp();
        	}
		}
    	
	}

    /**
     * Progress monitor for the AST
     */
    public IProgressMonitor getMonitor() { return monitor; }    
    public synchronized void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}
    
    public void dispose() {
    	// Runs before docListener is nulled, so stopCopy can still detach the listener from the
    	// document.
    	stopCopy();
    	
    	astcontext = null;
    	cu = null;
    	clearBuffers();
    	listeners.clear();
    	monitor = null;
    	cu_skeletal = null;
    	docListener = null;
    	
    	hiddenTokens.clear();
    }
    
    /**
     * Only resets the stamp; units and buffers are kept, but isSynchronized reports false until
     * updateModificationStamp is called.
     */
    public void invalidate() { stamp = -1L; }

    public synchronized void setState(int state) {
		this.state = state;
    }
    
	public int getState() {
		return this.state;
	}
    
    /*
     * Holder classes
     */
    
	/**
	 * Keeps track of a file buffer and its modification stamp
	 */
	public final class BufferReference implements IBufferReference
	{
		private final ITextFileBuffer buffer;
		private long stamp;
		StreamCache streamCache;
		
		public BufferReference(ITextFileBuffer buffer) {
			this.buffer = buffer;
			// Takes the stamp at construction, so a new reference starts out synchronized with its
			// buffer.
			updateModificationStamp();
		}
		
		public long getModificationStamp() { return stamp; }
		public ITextFileBuffer getBuffer() { return buffer; }
		public synchronized void updateModificationStamp() {
    		stamp = buffer.getModificationStamp();
		}
		
		/**
		 * <p>
		 * Checks whether the buffer has not changed since the stamp was taken
		 * </p>
		 */
		public boolean isSynchronized() {
			// Any edit to the buffer after the last updateModificationStamp changes its stamp and
			// makes this false.
			if(getModificationStamp() == getBuffer().getModificationStamp())
				return true;
			return false;
		}
	}
	
    public int getOffset() {
		return offset;
	}
    
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
    /**
		 * <p>
         * Gets an existing reference of the file buffer
		 * associated to the file path.  Creates a new {@link IBufferReference} reference if one
		 * does not exist, otherwise it will return an existing reference.  If no 
		 * reference can be found or created <code>null</code> is returned.
		 * </p>
		 * @return document, may be <code>null</code>
		 */
    public IDocument getDocument(IPath path, IProgressMonitor monitor) throws CoreException {
    	ITextFileBuffer buffer = null;
		synchronized (bufferReferences) {
			// Holds the lock across lookup, connect and add, so concurrent callers for the same
			// path connect only once.
			BufferReference bufferRef = getBufferReference(path);			
			
			if(bufferRef == null) {
            	ITextFileBufferManager fileManager = FileBuffers.getTextFileBufferManager();
				                
				// Connects before fetching the buffer; if no buffer comes back, no reference is
				// recorded, so that connection is never released here.
				fileManager.connect(path, monitor);
				buffer = fileManager.getTextFileBuffer(path);
				
				if (buffer != null) {
					addBuffer(buffer);
				}

			}
			else
				buffer = bufferRef.getBuffer();

		}

		return (buffer != null ? buffer.getDocument() : null);
    }
	
	/**
	 * <p>
	 * Gets an existing {@link IBufferReference} reference of the file buffer
	 * associated to the file path. If no reference can be found <code>null</code> 
	 * is returned.
	 * </p>
	 * @param path
	 * @return bufferReference
	 */
    public BufferReference getBufferReference(IPath path) {
    	// Normalizes the path first, so differently formed paths to the same file find the same
    	// key used by addBuffer.
    	path = FileBuffers.normalizeLocation(path);
    	BufferReference bufferRef = null;
		synchronized (bufferReferences) {
			bufferRef = bufferPathMap.get(path);
		}	
		
		return bufferRef;
    }
    
    /**
     * <p>
     * Gets a existing reference to a buffer and remove it.  
     * </p>
     * @param path
     */
    public void removeBufferReference(IPath path) {
    	
    	// The nested calls lock the same monitor again; this works because Java locks are
    	// reentrant, and it keeps lookup and removal atomic.
    	synchronized (bufferReferences) {
			
    		BufferReference buf = getBufferReference(path);
			
			if(buf != null)
				removeBufferReference(buf);
		}
    	
    }
    
	IDocumentListener docListener = new IDocumentListener() {
		
		public void documentAboutToBeChanged(DocumentEvent event) { } // do nothing
		public void documentChanged(DocumentEvent event) {
			// Counts edits only after startCopy registers this listener; syncTempFile uses a count
			// above zero as its signal to rewrite the temp file.
			changes++;
		}
	};

	private void startCopy() {
		
		if (location != null) {
			if (doc instanceof IDocument) {
				IDocument document = (IDocument) doc;
				
				IPath stateloc = OECommonServicesPlugin.getDefault().getStateLocation();
				IPath ppfolder = stateloc.append("pp-temp");
				// The name comes from location.hashCode(), which can be negative (for example
				// P-123.p), and two inputs whose locations hash alike share one temp file.
				IPath docpath  = ppfolder.append("P" + location.hashCode() + ".p");
		
				tempFile = new File(docpath.toOSString());
				try {
					
					if (!tempFile.getParentFile().exists()) {
						tempFile.getParentFile().mkdirs();
					}
					
					tempFile.createNewFile();
					document.addDocumentListener(docListener);
					// Starts at 1 so the first syncTempFile writes the current text even before
					// any edit.
					changes = 1;
				} catch (IOException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
					tempFile = null;
				}
				
			}
		}	
	}
	
	private void stopCopy() {
		if (tempFile != null) {
			if (doc != null) {
				// The cast holds because tempFile is only ever set in startCopy, and only when doc
				// is an IDocument.
				IDocument document = (IDocument) doc;
				if (docListener != null)
					document.removeDocumentListener(docListener);
			}
			
			tempFile.delete();
			changes = 0;
		}
	}

	public String getTempFile() {
		if (tempFile != null) {
			return tempFile.getPath();
		}	
		return null;
	}

	public void syncTempFile() {
		// Sets up the copy lazily on the first call only; after that, a null tempFile means every
		// later call skips writing.
		if (!tempFileInited) {
			tempFileInited = true;
			startCopy();
		}

		if (tempFile != null && changes > 0) {
			try (Writer writer = new BufferedWriter(new FileWriter(tempFile))) {
	
				// Writes the whole document text, replacing the earlier contents of the file.
				writer.write(((IDocument) doc).get());
				writer.flush();
			} catch (Exception e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
		}
	
		// Resets the counter even when the write failed, so a failed write is retried only after
		// the next edit.
		changes = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Deletes the temp file when the object is collected without dispose having been
			// called.
			if (tempFile != null) {
				tempFile.delete();
			}
		} finally {
			super.finalize();
		}
	}


	public boolean isCachingEnabled() {
		return cachingEnabled;
	}

	public void setCachingEnabled(boolean cachingEnabled) {
		this.cachingEnabled = cachingEnabled;
	}

	/**
	 * Set from outside with setLocationMap and returned as is; it stays null until then.
	 */
	private Map<String, IPath> locationMap;
	
	public Map<String, IPath> getLocationMap() {
		return locationMap;
	}

	public void setLocationMap(Map<String, IPath> locationMap) {
		this.locationMap = locationMap;
	}
	
	/*
	 * Synchronization
	 */
	OELexer lexer;
	
    /**
     * First lock 
     * Lock object, thread synchronization document
     */
	protected final Object flock = new Object();

    /**
     * Sync lock 
     * Lock object, thread synchronization document
     */
	protected final Object slock = new Object();
	
	/**
     * Mutex object, thread synchronization document
     */
    protected final Object fmutex = new Object();

    /**
     * Mutex object, thread synchronization document
     */
    protected final Object smutex = new Object();	

}
