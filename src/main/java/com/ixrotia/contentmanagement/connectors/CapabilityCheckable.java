/*
 * Capability flags are distinct bits so they can be combined, for example COPIABLE | MOVABLE is
 * 0x0A; documents and folders are checked separately.
 */
package com.ixrotia.contentmanagement.connectors;

public interface CapabilityCheckable {
	
	public static final int ATTRIBUTABLE = 0x01;
	public static final int COPIABLE = 0x02;
	public static final int LOCKABLE = 0x04;
	public static final int MOVABLE = 0x08;
	public static final int PUBLICATION_AWARE = 0x10;
	public static final int VERSIONABLE = 0x20;
	public static final int WORKFLOW_AWARE = 0x40;

	public boolean supportsDocumentCapability(int checkbits);
		
	public boolean supportsFolderCapability(int checkbits);

}
