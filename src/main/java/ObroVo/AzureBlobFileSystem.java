/*
 * Maps path-based file operations onto AzureBlob calls inherited from CloudStorageClient. Each
 * method splits its path with PathSplitter into a container part and an item name, selects the
 * container with setContainer, then calls the matching blob or container operation. Prefix,
 * delimiter and prefix-only are shared listing state of the client, so the listing methods reset
 * them in finally blocks.
 */
package ObroVo;

/**
 * File operations on AzureBlob remote paths, which are split into a
 * container part and an item name.
 */
class AzureBlobFileSystem
	extends CloudStorageClient
{
	public AzureBlobFileSystem( Object connection, Object connEv ){
		super(connection, connEv) ;
	}
	/**
	 * Public flag that exists and deleteRecursive raise while probing or listing, and lower again
	 * when they finish.
	 */
	public boolean checkingExistence = false ;
	/**
	 * Returns true when checkItem returns normally and false when it throws AsnException; other
	 * exceptions propagate.
	 */
	private boolean exists( String cname1 ){
		boolean hRet = false ;
		checkingExistence = true ;
		try{
			checkItem(cname1) ;
			hRet = true ;
		}catch( AsnException ne ){
		}
		checkingExistence = false ;
		return hRet ;
	}
	/**
	 * An empty container part raises AsnException 604; otherwise the text becomes the current
	 * container.
	 */
	private void requirePath( TextBuffer sb ){
		if( sb.length() == 0 )
			throw new AsnException(604, "RemotePath must be specified.") ;
		String path = sb.getText() ;
		setContainer(path) ;
	}

	public void delete(String remotePath) {
		TextBuffer sb1 = new TextBuffer() ;
		TextBuffer sb2 = new TextBuffer() ;
		PathUtils.split( remotePath, sb1, sb2, true ) ;
		requirePath(sb1) ;
		if( sb2.length() == 0 )
			throw new AsnException(604, "Invalid file name.") ;
		deleteBlob( sb2.getText(), 0 ) ;
	}

	public void removeDirectory(String remoteDirectoryPath) {
		TextBuffer sb1 = new TextBuffer() ;
		TextBuffer sb2 = new TextBuffer() ;
		PathUtils.split( remoteDirectoryPath, sb1, sb2, true ) ;
		requirePath(sb1) ;
		if( sb2.length() == 0 )
			throw new AsnException(604, "Invalid file name.") ;
		deleteFolder( sb2.getText() ) ;
	}

	public void clearDirectory(String remoteDirectoryPath, boolean incSubDirs ) {
		TextBuffer sb1 = new TextBuffer() ;
		TextBuffer sb2 = new TextBuffer() ;
		PathUtils.split( remoteDirectoryPath, sb1, sb2, true ) ;
		// With no container given, containers are listed page after page until the container
		// marker is empty.
		if( sb1.length() == 0 ){ // no container given
			do{
				listContainers() ;
			}while( lengthOf( getContainerMarker() ) > 0 ) ;
		}else{
			String path = sb1.getText() ;
			setContainer(path) ;
			// Without subdirectories, the "/" delimiter limits the listing to one level. A prefix
			// ending in "/" restricts it to the given folder.
			if( !incSubDirs )
				setDelimiter("/") ;
			if( sb2.length() > 0 ){
				if( !sb2.endsWith("/") )
					sb2.append("/") ;
				setPrefix( sb2.getText() ) ;
				setPrefixOnly(true) ;
			}
			try{
				do{
					listBlobs() ;
				}while( lengthOf( getBlobMarker() ) > 0 ) ;
			}finally{
				setDelimiter("") ;
				setPrefix("") ;
				setPrefixOnly(false) ;
			}
		}
	}

	public void openFile(String remoteFilePath) {
		TextBuffer sb1 = new TextBuffer() ;
		TextBuffer sb2 = new TextBuffer() ;
		PathUtils.split( remoteFilePath, sb1, sb2, true ) ;
		requirePath(sb1) ;
		// A bare container path creates the container. Otherwise the item name gets a trailing
		// slash, so "docs" is put as "docs/".
		if( sb2.length() == 0 ){
			createContainer() ;
		}else{
			if( !sb2.endsWith("/") )
				sb2.append("/") ;
			putBlob( sb2.getText(), 0, -1L ) ;
		}
	}

	public void deleteRecursive(String remoteDirectoryPath) {
		TextBuffer sb1 = new TextBuffer() ;
		TextBuffer sb2 = new TextBuffer() ;
		PathUtils.split( remoteDirectoryPath, sb1, sb2, true ) ;
		requirePath(sb1) ;
		if( sb2.length() == 0 ){
			deleteContainer() ;
		}else{
			if( !sb2.endsWith("/") )
				sb2.append("/") ;
			checkingExistence = true ;
			try{
				// The listing under the folder prefix pages until the blob marker is empty, and
				// the prefix is cleared afterwards even on failure.
				setPrefix( sb2.getText() ) ;
				do{
					listBlobs() ;
				}while( lengthOf( getBlobMarker() ) > 0 ) ;
			}finally{
				checkingExistence = false ;
				setPrefix("") ;
			}
			Object f = null ;
			// delete every listed item except the folder itself, then the folder
			for(int i=0; i< getEntries().size(); i++){
				ConnectionSettings cs = (ConnectionSettings) getEntries().get(i);
				String cname = cs.getRemoteName() ;
				if( !sb2.textEquals(cname) ){
					deleteBlob( cname, 0 ) ;
				}
			}
			deleteBlob( sb2.getText(), 0 ) ;
		}
	}

	public void uploadFile(String remotePath) {
		TextBuffer sb1 = new TextBuffer() ;
		TextBuffer sb2 = new TextBuffer() ;
		PathUtils.split( remotePath, sb1, sb2, true ) ;
		requirePath(sb1) ;
		if( sb2.length() == 0 )
			throw new AsnException(604, "Cannot upload files to the root of an AzureBlob account.") ;
		// Without overwrite, an existing item of that name raises AsnException 608 before any
		// upload.
		if( !overwrite && exists( sb2.getText() ) )
			throw new AsnException(608, "Item with the same name already exists.") ;
		putBlob( sb2.getText(), 0, -1L ) ;
	}

	public void copyFile(String remoteFilePath, String targetFilePath) {
		TextBuffer sb1 = new TextBuffer() ;
		TextBuffer sb2 = new TextBuffer() ;
		TextBuffer sb3 = new TextBuffer() ;
		TextBuffer sb4 = new TextBuffer() ;
		PathUtils.split( remoteFilePath, sb1, sb2, true ) ;
		PathUtils.split( targetFilePath, sb3, sb4, true ) ;
		// Both containers are checked, the target first, so the source container is the one left
		// selected when copyBlob runs. The target container is passed to copyBlob as its third
		// argument.
		requirePath(sb3) ;
		requirePath(sb1) ;
		if( sb2.length()== 0 )
			throw new AsnException(604, "Invalid file name.") ;
		if( sb4.length() == 0 )
			throw new AsnException(604, "Invalid file name.") ;
		copyBlob( sb2.getText(), sb4.getText(), sb3.getText() ) ;
	}
}
