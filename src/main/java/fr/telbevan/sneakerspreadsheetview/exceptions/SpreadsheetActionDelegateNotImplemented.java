/*
 * Unchecked exception, a NullPointerException subtype, that carries only a detail message.
 */
package fr.telbevan.sneakerspreadsheetview.exceptions;

public class SpreadsheetActionDelegateNotImplemented extends NullPointerException
{
	private static final long serialVersionUID = 5513046298688228646L;
	
	public SpreadsheetActionDelegateNotImplemented( String detailMessage )
	{
		super( detailMessage );
	}
}
