/*
 * Reads one property record from a type block: a 16-byte fixed part holding a name offset and a
 * flags word, then up to four optional records in a fixed order: variable, getter method, setter
 * method and enumerator descriptor. The flags word decides which optional records exist. Each one
 * starts wherever the previous read left the file pointer. read, print and size test the same
 * flags in the same order, and size is only meaningful after read has created the nested records.
 * The extra flag bits defined here add package-level access for the getter and setter.
 */
package com.daltelin.core.reflect.v12;

import com.daltelin.core.reflect.AccessorInformation;
import com.daltelin.core.reflect.IAccessorInformation;
import com.daltelin.core.reflect.PropertyElement;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.TextArea;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class PropertyElementV12 extends PropertyElement {

	/**
	 * Set by read only when the enumerator flag is on and null otherwise, which is why print and
	 * size test isEnum before using it.
	 */
	protected EnumDescriptorV12 enumDesc;

	/**
	 * Fixed part of the record: a 4-byte name offset, a 4-byte flags word and 8 skipped bytes,
	 * matching the first three reads in read.
	 */
	public static final int PROPERTY_DESCRIPTORE_SIZE_V12 = 16;

	/**
	 * Single-bit masks tested against property_flags; each one backs exactly one boolean query in
	 * this class.
	 */
	private static final int OTM_PROP_ISENUMERATOR = 0x10000;

	/**
	 * Getter and setter package-level access bits; isGetterPackagePrivate,
	 * isGetterPackageProtected and the setter versions each test one of these four.
	 */
	private static final int OTM_PROP_PKGPRVGGT = 0x20000;
	private static final int OTM_PROP_PKGPROGGT = 0x40000;
	private static final int OTM_PROP_PKGPRVSST = 0x80000;
	private static final int OTM_PROP_PKGPROSST = 0x100000;		

	public PropertyElementV12(TextArea textArea, IAccessorInformation descriptor) {
		super(textArea, descriptor);
	}

	public boolean isSetterPackagePrivate() {
		if((property_flags & OTM_PROP_PKGPRVSST)!=0)
			return true;
		else return false;
	}

	public boolean isSetterPackageProtected() {
		if((property_flags & OTM_PROP_PKGPROSST)!=0)
			return true;
		else return false;
	}

	public boolean isGetterPackagePrivate() {
		if((property_flags & OTM_PROP_PKGPRVGGT)!=0)
			return true;
		else return false;
	}

	public boolean isGetterPackageProtected() {
		if((property_flags & OTM_PROP_PKGPROGGT)!=0)
			return true;
		else return false;
	}

	@Override
	public void read(BufferedRandomAccessFile rfile, long elementPosition) throws IOException {
		// Seeks to the given position, then reads the fixed fields; skipping the 8 bytes leaves
		// the pointer on the first optional record.
		rfile.seek(elementPosition);
		name_offset = RCodeUtils.readLong(rfile);
		property_flags = RCodeUtils.readLong(rfile);
		rfile.read(new byte [8]);

		// Each optional record is read at the current file pointer, so this order must match the
		// file and the order summed in size.
		if (propertyAsVariable()) {				
			// The variable receives the property's own access flags, including both package-level
			// flags.
			AccessorInformation accessInfo = new AccessorInformation (isPublic (), isProtected (), isStatic (),  isAbstract (),  isSerializable (), isNonSerializable());
			accessInfo.setIspackagePrivate(isPackagePrivate());
			accessInfo.setIspackageProtected(isPackageProtected());
			variable = new VariableElementV12 (textArea, accessInfo);
			variable.read(rfile, rfile.getFilePointer());			
		}

		if (hasGetter()) {					
			// Accessor records never carry the abstract flag (false is passed); static and
			// serializable come from the property, while visibility comes from the getter-specific
			// bits.
			AccessorInformation getterAccessInfo = new AccessorInformation (isGetterPublic(), isGetterProtected(), isStatic(), false, isSerializable(), isNonSerializable());
			getterAccessInfo.setIspackagePrivate(isGetterPackagePrivate());
			getterAccessInfo.setIspackageProtected(isGetterPackageProtected());
			getter = new MethodElementV12 ( textArea, getterAccessInfo );
			getter.read(rfile, rfile.getFilePointer());				
		}

		if (hasSetter()) {				
			// Same pattern as the getter, using the setter-specific visibility bits.
			AccessorInformation setterAccessInfo = new AccessorInformation (isSetterPublic(), isSetterProtected(), isStatic(), false, isSerializable(), isNonSerializable());
			setterAccessInfo.setIspackagePrivate(isSetterPackagePrivate());
			setterAccessInfo.setIspackageProtected(isSetterPackageProtected());
			setter = new MethodElementV12 ( textArea, setterAccessInfo );
			setter.read(rfile, rfile.getFilePointer());		
		}

		if (isEnum()) {
			// The enumerator descriptor always gets fixed access: public and serializable, every
			// other flag false.
			IAccessorInformation enumInfo = new AccessorInformation(true, false, false, false, true, false);
			enumDesc = new EnumDescriptorV12(textArea, enumInfo );
			enumDesc.read(rfile,rfile.getFilePointer());
		}

	}

	@Override
	public void print() {
		System.out.println("Property Element =========");

		// Property Flags
		System.out.println("Property Name: " + getName());
		// Flags are printed as the raw decimal value of the whole word.
		System.out.println("Flags: " + property_flags);		
		System.out.println("Extent: " + getExtent());
		System.out.println("Variable");
		System.out.println("Has Getter: " + hasGetter());
		System.out.println("Private Getter: " + isGetterPrivate());
		System.out.println("Package-Private Getter: " + isGetterPackagePrivate());
		System.out.println("Protected Getter: " + isGetterProtected());
		System.out.println("Package-Protected Getter: " + isGetterPackageProtected());
		System.out.println("Public Getter: " + isGetterPublic());
		System.out.println("Has Setter:" +  hasSetter());
		System.out.println("Private Setter: " + isSetterPrivate());
		System.out.println("Package-Private Setter: " + isSetterPackagePrivate());
		System.out.println("Protected Setter: " + isSetterProtected());
		System.out.println("Package-Protected Setter: " + isSetterPackageProtected());
		System.out.println("Public Setter: " + isSetterPublic());

		// Printed only when propertyAsVariable() is set, since only then was a variable record
		// read.
		if (propertyAsVariable()) {
			variable.print();	
		}
		if (hasGetter()) {
			System.out.println("Getter");
			getter.print();
		}
		if (hasSetter()) {
			System.out.println("Setter");
			setter.print();
		}
		System.out.println();
		if (isEnum()) {
			System.out.println("Enumerator");
			enumDesc.print();
		}
		System.out.println();
	}

	@Override
	public int size() {
		// Example: a property with only a getter whose method record is 40 bytes gives 16 + 40 =
		// 56.
		int size = PROPERTY_DESCRIPTORE_SIZE_V12; 
		if (propertyAsVariable()) {				
			size += variable.size();			
		}

		if (hasGetter()) {					
			size += getter.size();			
		}

		if (hasSetter()) {				
			size += setter.size();			
		}

		if (isEnum()) {
			size += enumDesc.size();			
		}

		return size;
	}	

	public boolean isEnum() {

		if((property_flags & OTM_PROP_ISENUMERATOR)!=0)
			return true;
		else return false;
	}

	@Override
	public boolean canRead() {

		// Readable when any one of the five getter access bits is set; with none set the property
		// has no getter access.
		if (!isGetterPrivate() && !isGetterProtected() && !isGetterPublic() && !isGetterPackagePrivate() && !isGetterPackageProtected() )
			return false;
		else return true;
	}

	@Override
	public boolean canWrite() {

		// Writable when any one of the five setter access bits is set, mirroring canRead.
		if (!isSetterPrivate() && !isSetterProtected() && !isSetterPublic() && !isSetterPackagePrivate() && !isSetterPackageProtected() )
			return false;
		else return true;

	}

}
