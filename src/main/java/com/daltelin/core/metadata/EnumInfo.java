/*
 * The enum that the new-enum wizard generates: its members with their optional values, and the
 * FLAGS option.
 */
package com.daltelin.core.metadata;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An enum to generate.
 */
public class EnumInfo extends InterfaceInfo
{
	/**
	 * One member of the enum: its name and its value, which may be empty.
	 */
	public static class EnumData
	{
		private String memberName;

		private String value;

		public EnumData(String memberName, String value)
		{
			this.memberName = memberName;
			this.value = value;
		}

		public String getMemberName()
		{
			return memberName;
		}

		public void setMemberName(String memberName)
		{
			this.memberName = memberName;
		}

		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			this.value = value;
		}
	}

	private final ArrayList<EnumData> members = new ArrayList<EnumData>();

	private boolean flag;

	public EnumInfo()
	{
	}

	public ArrayList<EnumData> getEnumMembers()
	{
		return members;
	}

	public int getNoOfmembers()
	{
		return members.size();
	}

	public boolean hasMembers()
	{
		return !members.isEmpty();
	}

	/**
	 * Adds a member with an empty name and value, for the user to fill in.
	 */
	public void addNewMember()
	{
		members.add(new EnumData("", ""));
	}

	/**
	 * Moves the member at the index one place up or down.
	 */
	public void swap(int index, boolean up)
	{
		Collections.swap(members, index, up ? index - 1 : index + 1);
	}

	/**
	 * @return <code>true</code> for an enum of FLAGS.
	 */
	public boolean isFlag()
	{
		return flag;
	}

	public void setFlag(boolean flag)
	{
		this.flag = flag;
	}
}
