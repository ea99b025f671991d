/*
 * Declares the write callbacks, on top of MetaDataOutput, through which metadata is emitted:
 * tables and views, columns, keys and indexes, joins and relationships, and single values. Each
 * method takes plain strings, numbers and parallel arrays, so an implementation receives every
 * item as one call. The interface fixes no order among the calls.
 */
package ObroVo;

public interface MetaDataWriter extends MetaDataOutput {
    void writeTable(String crmDisplayName, int sMaxWidth, 
    		  String sDataContainer);
	void writeExternalTable(String crmDisplayName, int maxWidth,
			  String primaryColumn, String sExternalColumn);
	void writeView(String crmDisplayName, int maxWidth, 
			  String sDataContainer);
	void writeColumnBookmark(String physicalColumnName,String sDataContainerName,
			String sContainerAlias,String[] bookmark);

	void writeRelationship(String sourceDisplayName, String destDisplayName, 
			String targetIds, boolean isOptional, int[] containerAssociation,
			String[] columnIds);
	 
	/**
	 * writeIndex, writePrimaryKey and writeUniqueKey take the same parameter list, so only the
	 * method called tells an implementation which kind of key it is receiving.
	 */
	void writeIndex(String sourceDisplayName, String targetDisplayName,  
			boolean unique, int[] containerAssociation, 
			String[] columnIds);
	
	/**
	 * Unlike writeIndex, this variant also carries option text, container aliases, column names
	 * and a bookmark array.
	 */
	void writeAliasedIndex(String sourceDisplayName, String targetDisplayName, 
			String regressionOptions, boolean unique, 
			String[] containerAliases, String[] columnNames,
			int[] containerAssociation, String[] bookmark);
	  
	void writePrimaryKey(String sourceDisplayName, String targetDisplayName,   
			boolean unique, int[] containerAssociation, 
			String[] columnIds);
	  
	void writeUniqueKey(String sourceDisplayName, String targetDisplayName, 
			boolean unique, int[] containerAssociation, 
			String[] columnIds);

	  
	void writeForeignKey(String sourceColumnName, String keyConstraintName,
			long refOrdinalPosition, boolean deleteReplacement,
			String[] containerAliases, int[] containerAssociation,
			String[] columnIds);
	
	  
	/**
	 * writeJoin and writeOuterJoin take identical parameters, so the join kind is carried only by
	 * which of the two is invoked.
	 */
	void writeJoin(String lhsColumnName, String rhsColumnName,   
			boolean checkColumnNameResolution, String[] bookmark, 
			int[] identifierParts, String[] flags
			);
	  
	void writeOuterJoin(String lhsColumnName, String rhsColumnName,   
			boolean checkColumnNameResolution, String[] bookmark, 
			int[] identifierParts, String[] flags
			);

	/**
	 * Same shape as writeRelationship, including its own isOptional flag.
	 */
	void writeOptionalRelationship(String sourceDisplayName, String destDisplayName,
			String targetIds, boolean isOptional, int[] containerAssociation,
			String[] columnIds);
	 
	void writeForeignKeyRules(String sourceDisplayName, String destDisplayName,   
			long ordinalPosition, boolean isOptional, 
			boolean wr, boolean dl,
			String[] containerAliases, int[] containerAssociation, 
			String[] columnIds);
  	  
	void writeColumn(String sourceColumnName, String keyConstraintName,
			int maxWidth, String typeName, String uncheckedType,
			String[] title, String[] columnClass,
			boolean[] ordinalPosition);

	void writeName(String lhsColumnName);
	  
	void writeOptions(String regressionOptions);
	
	
	void writeFlags(String string, int classifier, 
			boolean[] bloom);
	  
	void writeLink(String sourceDisplayName, String destDisplayName, int association);
	
	/**
	 * The value arrives as raw bytes, addressed by both an int and a long index.
	 */
	void writeValue(String sourceDisplayName, String columnName, int userIndex, 
			long index, byte[] value);
	
	void writeConstraintPosition(String sourceDisplayName, String columnName, 
			int columnIndex, int pos, String keyConstraintName);
	  

}
