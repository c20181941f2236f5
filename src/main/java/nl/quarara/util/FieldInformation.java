package nl.quarara.util;

/**
 * Describes a record field: name, description, length, decimals and type
 * (1 = packed, 2 = zoned, 3 = text).
 */
public class FieldInformation {
	
	private String fieldName = null;
	private String fieldDescription = null;
	private int  length  = 0;
	private int  packedLength  = -1;
	private int  decimals   = 0;
	private int  fieldType = 3;
	private String descriptiveName = null;
	
	
	/**
	 * fName must not be null since it is trimmed. A null or blank description or descriptive name
	 * falls back to the trimmed field name.
	 */
	public FieldInformation(String fName, String fDescription, String fDescriptiveName, int fLength, int fDecimals, int fType){
		this.fieldName = fName.trim();
		this.fieldDescription = fDescription;
		if (this.fieldDescription == null || this.fieldDescription.trim().equals("")){
			this.fieldDescription = this.fieldName;
		}
		this.descriptiveName = fDescriptiveName;
		if (this.descriptiveName == null || this.descriptiveName.trim().equals("")){
			this.descriptiveName = this.fieldName;
		}
		this.length = fLength;
		this.decimals = fDecimals;
		// Must run after length is set, because for a packed field it derives packedLength from
		// length. For example, length 7 gives (7+1)/2 = 4 and length 6 gives 3.
		setFieldType(fType);
	}

	public FieldInformation(String fName, String fDescription, int fLength, int fDecimals, int fType){
		this.fieldName = fName.trim();
		this.fieldDescription = fDescription;
		if (this.fieldDescription == null || this.fieldDescription.trim().equals("")){
			this.fieldDescription = this.fieldName;
		}
		// The descriptive name takes the description after its fallback, so it is never blank
		// here.
		this.descriptiveName = fieldDescription;
		this.length = fLength;
		this.decimals = fDecimals;
		setFieldType(fType);
	}
	
	/**
	 * The type stays text (3), packedLength stays -1 and the descriptive name stays null.
	 */
	public FieldInformation(String fName, String fDescription, int fLength, int fDecimals){
		this.fieldName = fName.trim();
		this.fieldDescription = fDescription;
		if (this.fieldDescription == null || this.fieldDescription.trim().equals("")){
			this.fieldDescription = this.fieldName;
		}
		this.length = fLength;
		this.decimals = fDecimals;
	}
	
	
	/**
	 * Both arguments must be non-null. A blank description is not replaced, and the field is text
	 * with length 0.
	 */
	public FieldInformation(String fName, String fDescription){
		this.fieldName = fName.trim();
		this.fieldDescription = fDescription.trim();
	}
	
	/* --------------------------------------------------------------------------------------------------- *
	 *                                        FIELD NAME                                                   *
	 * --------------------------------------------------------------------------------------------------- */

	protected void setFieldName(String name) {
		this.fieldName = name;
	}
	
	public String getFieldName() {
		return this.fieldName;
	}

	/* --------------------------------------------------------------------------------------------------- *
	 *                                        FIELD DESCRIPTION                                                   *
	 * --------------------------------------------------------------------------------------------------- */

	protected void setFieldDescription(String description){
		// A null or blank value is ignored and the current description is kept.
		if (!(description == null || description.trim().equals(""))){
			this.fieldDescription = description.trim();
		}
	}
	
	public String getFieldDescription() {
		return this.fieldDescription;
	}

	
	/* --------------------------------------------------------------------------------------------------- *
	 *                                        DESCRIPTIVENAME                                                 *
	 * --------------------------------------------------------------------------------------------------- */

	public String getDescriptiveName(){
		return this.descriptiveName;
	}
	
	protected void setDescriptiveName(String name) {
		if (!(name == null || name.trim().equals(""))){
			this.descriptiveName = name.trim();
		}
	}
	
	
	/* --------------------------------------------------------------------------------------------------- *
	 *                                        LENGTH                                                       *
	 * --------------------------------------------------------------------------------------------------- */

	protected void setLength(int len) {
		this.length = len;
		// packedLength is derived only while it is still -1. A later length change leaves an
		// already derived or set value as it is.
		if (isPacked() && this.packedLength == -1){
			this.packedLength = (this.length+1)/2;
		}
	}

	public int getLength() {
		return length;
	}

	

	
	/* --------------------------------------------------------------------------------------------------- *
	 *                                        PACKEDLENGTH                                                       *
	 * --------------------------------------------------------------------------------------------------- */

	protected void setPackedLength(int len){
		// Setting -1 here lets the next setLength or setFieldType derive the value again.
		this.packedLength = len;
	}
	
	public int getPackedLength(){
		return this.packedLength;
	}
	
	
	
	/* --------------------------------------------------------------------------------------------------- *
	 *                                        DECIMALS                                                     *
	 * --------------------------------------------------------------------------------------------------- */

	protected void setDecimals(int dec) {
		this.decimals = dec;
	}

	public int getDecimals() {
		return decimals;
	}

	
	/* --------------------------------------------------------------------------------------------------- *
	 *                                        TYPE				                                              *
	 * --------------------------------------------------------------------------------------------------- */

	public int getFieldType() {
		return this.fieldType;
	}

	protected void setFieldType(int t) {
		this.fieldType = t;
		if (isPacked() && this.packedLength == -1){
			this.packedLength = (this.length+1)/2;
		}
	}

	/* --------------------------------------------------------------------------------------------------- *
	 *                                        TYPE					                                          *
	 * --------------------------------------------------------------------------------------------------- */
	
	public boolean isText(){
		return this.fieldType == 3;
	}
	
	public boolean isZoned(){
		return this.fieldType == 2;
	}
	
	public boolean isPacked(){
		return this.fieldType == 1;
	}
	
	public String getFieldTypeAsString(){
		// Every type other than 1 and 2 is reported as TEXT, though isText() is true only for 3.
		if (fieldType == 2){
			return "ZONED";
		}
		if (fieldType == 1){
			return "PACKED";
		}
		return "TEXT";
	}
	/* --------------------------------------------------------------------------------------------------- *
	 *                                        FORMAT PATTERN				                                  *
	 * --------------------------------------------------------------------------------------------------- */
	
	/**
	 * Uses groups of three digits (e.g. #,###.##), with , and . as separators.
	 */
	public String getFormatPattern(){
		return getFormatPattern(true, true, 3);
	}

	
	/**
	 * Example: length 7, 2 decimals, zeros shown and groups of 3 give "##,##0.00", or
	 * "##,##0.00;##,##0.00-" with negatives. The pattern holds exactly length digit places.
	 */
	public String getFormatPattern(boolean showZeroValues, boolean allowNegativeValues, int decimalGroupSize){
		if (isText()){
			// Text fields have no numeric pattern.
			return "";
		}
		StringBuffer f = new StringBuffer();
		char sign = '#';
		// The sign character is used only for the decimals and the units digit; all higher digits
		// are always '#'.
		if (showZeroValues){
			sign = '0';
		}
		// the pattern is built back to front and reversed at the end, so the decimals come first
		if (getDecimals() > 0){
			for (int i = 0; i < getDecimals(); i++){
				f.append(sign);
			}
			f.append('.');
		}
		f.append(sign);
		int decimalgroupCount = 1;
		// Fills the remaining length - decimals - 1 integer places. None are added when length is
		// at most decimals + 1.
		for (int x = getDecimals()+1; x < getLength();x++){
			// A group size of 0 or less leaves out the grouping separators.
			if (decimalGroupSize > 0 && decimalgroupCount == decimalGroupSize){
				f.append(',');	
				decimalgroupCount = 0;
			}
			f.append('#');
			decimalgroupCount++;
		}
		
		String s = f.reverse().toString();
		if (allowNegativeValues){
			// The part after ';' is the negative subpattern, which puts a trailing minus after the
			// number.
			s=s+";"+s+'-';
		}
		return s; 
	}
	
	
	@Override
	public String toString(){
		String s = "FieldName="+this.getFieldName()+", description= "+this.getFieldDescription()+
						", length= "+this.getLength()+", packedlength= "+this.getPackedLength()+ 
						", decimals= "+this.getDecimals()+ ", fieldtype="+this.getFieldTypeAsString()+", formatpattern="+this.getFormatPattern();
		return s;
	}
	
}
