package ObroVo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A client of the Azure Blob service REST API for one storage account, signed with the account's
 * shared key (SharedKeyAuthenticator): lists containers and blobs, creates and deletes
 * containers, puts, checks, copies and deletes blobs. A listing fills getEntries with
 * ConnectionSettings entries (remote name: the container or blob name, data source: the
 * container); a listing that goes on from its marker adds to them, a fresh one replaces them.
 * Failures raise AsnException: 600 when the item is not there, 601 for any other refusal.
 */
class CloudStorageClient
{
	private static final String VERSION = "2020-10-02" ;

	protected final Object connection ;
	protected final Object events ;
	/** Whether a put replaces a blob of the same name. */
	protected boolean overwrite = false ;
	private final Vector entries = new Vector() ;
	private final SharedKeyAuthenticator signer = new SharedKeyAuthenticator(this) ;
	private String account = "" ;
	private String accessKey = "" ;
	private String container = "" ;
	private String prefix = "" ;
	private String delimiter = "" ;
	private boolean prefixOnly = false ;
	private String containerMarker = "" ;
	private String blobMarker = "" ;
	private byte[] uploadData = new byte[0] ;
	private int timeout = 60000 ;

	public CloudStorageClient( Object connection, Object connEv ){
		this.connection = connection ;
		this.events = connEv ;
	}

	public void setAccount( String value ){ account = value == null ? "" : value.trim() ; }
	public void setAccessKey( String value ){ accessKey = value == null ? "" : value.trim() ; }
	public void setOverwrite( boolean value ){ overwrite = value ; }
	public void setTimeout( int milliseconds ){ timeout = milliseconds ; }
	/** The content that putBlob sends (empty by default). */
	public void setUploadData( byte[] data ){ uploadData = data == null ? new byte[0] : data ; }
	public void setContainer( String value ){ container = value == null ? "" : value ; }
	public void setPrefix( String value ){ prefix = value == null ? "" : value ; }
	public void setDelimiter( String value ){ delimiter = value == null ? "" : value ; }
	/** Leaves the blob named like the prefix itself (the folder's own entry) out of blob listings. */
	public void setPrefixOnly( boolean value ){ prefixOnly = value ; }
	/** Where the container listing goes on, empty when it is complete. */
	public String getContainerMarker(){ return containerMarker ; }
	/** Where the blob listing goes on, empty when it is complete. */
	public String getBlobMarker(){ return blobMarker ; }
	public Vector getEntries(){ return entries ; }

	protected static int lengthOf( String s ){
		return s == null ? 0 : s.length() ;
	}

	public void listContainers(){
		boolean fresh = containerMarker.length() == 0 ;
		String query = "comp=list" + ( fresh ? "" : "&marker=" + encode(containerMarker) ) ;
		String current = container ;
		TreeParser xml ;
		container = "" ;
		try{
			xml = send( "GET", "", query, null, null ) ;
		}finally{
			container = current ;
		}
		if( fresh )
			entries.clear() ;
		xml.setXPath("/EnumerationResults/Containers") ;
		for( TreeNode c : xml.getXChildren() )
			addEntry( child(c, "Name"), "" ) ;
		containerMarker = text( xml, "/EnumerationResults/NextMarker" ) ;
	}

	public void listBlobs(){
		boolean fresh = blobMarker.length() == 0 ;
		StringBuilder query = new StringBuilder("restype=container&comp=list") ;
		if( prefix.length() > 0 ) query.append("&prefix=").append( encode(prefix) ) ;
		if( delimiter.length() > 0 ) query.append("&delimiter=").append( encode(delimiter) ) ;
		if( !fresh ) query.append("&marker=").append( encode(blobMarker) ) ;
		TreeParser xml = send( "GET", "", query.toString(), null, null ) ;
		if( fresh )
			entries.clear() ;
		xml.setXPath("/EnumerationResults/Blobs") ;
		for( TreeNode b : xml.getXChildren() ){
			String name = child(b, "Name") ;
			if( prefixOnly && name.equals(prefix) )
				continue ;
			addEntry( name, container ) ;
		}
		blobMarker = text( xml, "/EnumerationResults/NextMarker" ) ;
	}

	public void createContainer(){
		send( "PUT", "", "restype=container", new byte[0], null ) ;
	}

	public void deleteContainer(){
		send( "DELETE", "", "restype=container", null, null ) ;
	}

	/** Raises AsnException 600 when the blob is not there. */
	public void checkItem( String name ){
		send( "HEAD", name, "", null, null ) ;
	}

	/** Deletes a blob; snapshots 0 deletes its snapshots with it, 1 only its snapshots. */
	public void deleteBlob( String name, int snapshots ){
		Vector headers = new Vector() ;
		headers.add( new HttpNameValue("x-ms-delete-snapshots", snapshots == 1 ? "only" : "include") ) ;
		send( "DELETE", name, "", null, headers ) ;
	}

	/** Deletes the folder's own blob ("name/"). */
	public void deleteFolder( String name ){
		deleteBlob( name.endsWith("/") ? name : name + "/", 0 ) ;
	}

	/** Puts a blob of the upload data; type 0 is a block blob, 1 an append blob; size -1 takes all the data. */
	public void putBlob( String name, int type, long size ){
		byte[] data = uploadData ;
		if( size >= 0 && size < data.length ){
			data = new byte[(int) size] ;
			System.arraycopy( uploadData, 0, data, 0, data.length ) ;
		}
		Vector headers = new Vector() ;
		headers.add( new HttpNameValue("x-ms-blob-type", type == 1 ? "AppendBlob" : "BlockBlob") ) ;
		if( !overwrite )
			headers.add( new HttpNameValue("If-None-Match", "*") ) ;
		send( "PUT", name, "", type == 1 ? new byte[0] : data, headers ) ;
	}

	/** Copies a blob of the current container to a blob of the target container. */
	public void copyBlob( String name, String targetName, String targetContainer ){
		Vector headers = new Vector() ;
		headers.add( new HttpNameValue("x-ms-copy-source", address( container, name, "" )) ) ;
		String current = container ;
		container = targetContainer ;
		try{
			send( "PUT", targetName, "", new byte[0], headers ) ;
		}finally{
			container = current ;
		}
	}

	private void addEntry( String name, String owner ){
		ConnectionSettings e = new ConnectionSettings() ;
		e.setRemoteName( name ) ;
		e.setDataSource( owner ) ;
		entries.add( e ) ;
	}

	private static String child( TreeNode node, String name ){
		for( TreeNode c : node.getChildren() )
			if( c.getName().equals(name) ) return c.getText() ;
		return "" ;
	}

	private static String text( TreeParser xml, String path ){
		if( !xml.hasXPath(path) ) return "" ;
		xml.setXPath(path) ;
		return xml.getXText() ;
	}

	private static String encode( String value ){
		return StorageClient.encodePath(value).replace("/", "%2F") ;
	}

	private String address( String cont, String blob, String query ){
		StringBuilder sb = new StringBuilder("https://").append(account).append(".blob.core.windows.net/") ;
		sb.append( StorageClient.encodePath(cont) ) ;
		if( blob.length() > 0 ) sb.append('/').append( StorageClient.encodePath(blob) ) ;
		if( query.length() > 0 ) sb.append('?').append(query) ;
		return sb.toString() ;
	}

	/** Sends a signed request; gives the XML answer of a listing (an empty parser otherwise). */
	private TreeParser send( String method, String blob, String query, byte[] body, Vector headers ){
		if( account.length() == 0 )
			throw new AsnException(603, "Account must be specified.") ;
		if( container.length() == 0 && !query.startsWith("comp=list") )
			throw new AsnException(604, "RemotePath must be specified.") ;
		String url = address( container, blob, query ) ;
		Vector head = headers == null ? new Vector() : headers ;
		head.add( new HttpNameValue("x-ms-version", VERSION) ) ;
		if( body != null )
			head.add( new HttpNameValue("Content-Type", "application/octet-stream") ) ;
		Vector params = new Vector() ;
		if( query.length() > 0 ){
			for( String p : query.split("&") ){
				int eq = p.indexOf('=') ;
				params.add( new HttpNameValue( p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8) ) ) ;
			}
		}
		TextBuffer authorization = new TextBuffer() ;
		try{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection() ;
			conn.setRequestMethod(method) ;
			conn.setConnectTimeout(timeout) ;
			conn.setReadTimeout(timeout) ;
			if( accessKey.length() > 0 ){
				signer.reset() ;
				signer.setCredentials( account, accessKey ) ;
				if( body != null )
					signer.setContentLength( body.length ) ;
				signer.signRequest( method, url, params, head, authorization ) ;
				conn.setRequestProperty( "Authorization", authorization.getValue() ) ;
			}
			for( int i = 0; i < head.size(); i++ ){
				HttpNameValue h = (HttpNameValue) head.get(i) ;
				conn.setRequestProperty( h.getName(), h.getValue() ) ;
			}
			if( body != null ){
				conn.setDoOutput(true) ;
				conn.setFixedLengthStreamingMode( body.length ) ;
				OutputStream out = conn.getOutputStream() ;
				out.write(body) ;
				out.close() ;
			}
			int status = conn.getResponseCode() ;
			TreeParser xml = new TreeParser( connection, events ) ;
			if( status >= 300 ){
				String text = method.equals("HEAD") ? "" : new String( StorageClient.readAll(conn.getErrorStream()), StandardCharsets.UTF_8 ) ;
				xml.parse(text) ;
				throw new AsnException( status == 404 ? 600 : 601, "HTTP " + status + " " + conn.getResponseMessage()
					+ " " + text( xml, "/Error/Message" ) ) ;
			}
			String text = method.equals("HEAD") ? "" : new String( StorageClient.readAll(conn.getInputStream()), StandardCharsets.UTF_8 ) ;
			if( text.trim().startsWith("<") )
				xml.parse(text) ;
			return xml ;
		}catch( java.io.IOException e ){
			throw new AsnException( e, 601, method + " " + url + " failed: " + e.getMessage() ) ;
		}
	}
}
