/*
 * Shared constants: four string keys and eight integer request codes, from 1 to 8, each distinct.
 * The private constructor blocks instances, so the values are used only as static fields.
 */
package eu.torvatia.mofahr.data;

public class RequestType {

	public static final String REQUEST_TYPE_IDENTIFIER = "RequestTyp";

	public static final String SERIALIZED_OBJECT_IDENTIFIER = "SerializedObject";

	public static final String OPERATION_IDENTIFIER = "OperationType";

	public static final String UUID_IDENTIFIER = "UniqueIdType";

	public static final int TYPE_DEPARTURE_MONITOR_REQUEST = 1;
	public static final int TYPE_ITINERARY_REQUEST = 2;
	public static final int TYPE_STOPFINDER_REQUEST = 3;
	public static final int TYPE_GET_FAVORITE = 4;
	public static final int TYPE_UPDATE_FAVORITE = 5;
	public static final int TYPE_DEL_FAVORITE = 6;
	public static final int TYPE_SOMETHING_OTHER = 7;
	public static final int TYPE_CLEANUP_DB = 8;

	private RequestType() {
	}
}
