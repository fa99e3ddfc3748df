/*
 * Numeric ids for the .Net Core IPC messages, shared by the client manager and the server stub.
 */
package com.daltelin.core.otm.dotnetcore.ipcom;

public final class OTMNetCoreMessageIds
{

	/**
	 * Client and server pairs use the same numbers: client output and server input are both 501,
	 * and client input and server output are both 502.
	 */
	public static final short CLIENT_OUTPUT_MSG_TO_SERVER = 501;
	public static final short CLIENT_INPUT_MSG_FROM_SERVER = 502;

	public static final short SERVER_INPUT_MSG_FROM_CLIENT = 501;
	public static final short SERVER_OUTPUT_MSG_TO_CLIENT = 502;

	/**
	 * The ids 503 to 513 are the requests that `execute` switches on. The client registers each
	 * one as an output message.
	 */
	public static final short NC_TYPE_INFO_MSG = 503;
	public static final short NC_LOAD_ASSEMBLY_MSG = 504;
	public static final short NC_LOAD_GENERIC_TYPE_MSG = 505;
	public static final short NC_LOAD_ASSEMBLY_TYPE_MSG =506;
	public static final short NC_RELEASE_OTM_ENTRIES_MSG = 507;
	public static final short NC_SET_ASSEMBLY_PATH_MSG =508;
	public static final short NC_LOAD_RCODE_MSG =509;
	public static final short NC_GET_ASSEMBLY_TYPES_MSG = 510;
	public static final short NC_LOAD_MEMBERS_MSG = 511;
	
	public static final short NC_IS_LIB_LOAD_SUCCESSFUL_MSG = 512;
	public static final short NC_SET_LIB_LOAD_SUCCESSFUL_MSG = 513;
	
		
}
