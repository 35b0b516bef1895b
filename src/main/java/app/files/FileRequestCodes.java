package app.files;

//file request codes
public final class FileRequestCodes
{
	//open request code
	public static final int REQUEST_CODE_OPEN = 43;

	//create request code
	public static final int REQUEST_CODE_CREATE = 44;
}
