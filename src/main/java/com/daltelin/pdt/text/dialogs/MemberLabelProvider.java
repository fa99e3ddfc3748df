/*
 * Supplies the icon and the label text for event, method and property metadata entries shown in a
 * JFace viewer. The constructor and two field initializers build one decorated Image for each
 * combination of member kind, access mode and abstract or static form. getImage only picks among
 * these prebuilt images, first by access mode and then abstract before static, while getText
 * renders a plain name, a method signature, or an event with its delegate type. An IEventInfo is
 * accepted where an IMethodInfo is expected, so both lookups must test for events before methods.
 * The images belong to this provider and stay usable until dispose releases them and clears each
 * field.
 */
package com.daltelin.pdt.text.dialogs;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.decorator.OEElementImageDescriptor;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Each instance builds its own full set of Images when constructed, so every provider that is
 * created needs its own dispose call to release them.
 */
public class MemberLabelProvider extends LabelProvider implements ILabelProvider {

	/**
	 * Built in a field initializer, so it exists before the constructor body runs; the constructor
	 * assigns most other images. Its last argument, 2, is the value that every public non-static
	 * image passes, whatever its icon file.
	 */
	private Image	publicMethod		= new OEElementImageDescriptor(SharedImages
												.getImageDescriptor("icons/16/method_obj.gif"),
												OEElementImageDescriptor.SMALL_SIZE,
												2).createImage();

	/**
	 * Assigned in the constructor with 4, the value every protected non-static image passes,
	 * whether for a method, property or event.
	 */
	private Image	protectedMethod;

	/**
	 * Used for private methods. No private property or private event image exists, so those
	 * members reach the default branches of getImage instead.
	 */
	private Image	privateMethod;

	private Image	publicProperty;

	private Image	protectedProperty;

	private Image	publicEvent;

	private Image	protectedEvent;

	/**
	 * Abstract images pass the same last argument as their plain counterparts and differ only in
	 * being drawn from an _abs_ icon file.
	 */
	private Image	publicAbstractMethod;

	private Image	protectedAbstractMethod;

	private Image	publicAbstractProperty;

	private Image	protectedAbstractProperty;

	private Image	publicAbstractEvent;

	private Image	protectedAbstractEvent;

	/**
	 * Also created at field initialization. Its 258 is the public value 2 plus 256, and each
	 * static image adds the same 256 to its non-static counterpart: 4 becomes 260, 1 becomes 257,
	 * and 268435456 becomes 268435712.
	 */
	private Image	publicStaticMethod	= new OEElementImageDescriptor(SharedImages
												.getImageDescriptor("icons/16/method_obj.gif"),
												OEElementImageDescriptor.SMALL_SIZE,
												258)
												.createImage();

	/**
	 * Returned for any private static method, including an abstract one, because the PRIVATE
	 * branch of getImage never checks isAbstract.
	 */
	private Image	privateStaticMethod;

	private Image	protectedStaticMethod;

	private Image	publicStaticProperty;

	private Image	protectedStaticProperty;

	private Image	publicStaticEvent;

	private Image	protectedStaticEvent;

	// Package Private definitions
	private Image packagePrivateMethod;

	private Image packagePrivateStaticMethod;

	private Image packagePrivateAbstarctMethod;

	// Package Protected definitions
	private Image packageProtectedMethod;

	private Image packageProtectedStaticMethod;

	private Image packageProtectedAbstarctMethod;

	// Package private property definitions
	private Image packagePrivateProperty;
	private Image packagePrivateStaticProperty;
	private Image packagePrivateAbstractProperty;

	// Package private Event definitions
	private Image packagePrivateEvent;
	private Image packagePrivateStaticEvent;
	private Image packagePrivateAbstractEvent;

	// Package Protected property definitions
	private Image packageProtectedProperty;
	private Image packageProtectedStaticProperty;
	private Image packageProtectedAbstractProperty;

	// Package Protected Event definitions
	private Image packageProtectedEvent;
	private Image packageProtectedStaticEvent;
	private Image packageProtectedAbstractEvent;
	
	/*
	 * @see ILabelProvider#getImage(Object)
	 */
	public Image getImage(Object element) {
		// Events are tested first because an IEventInfo is also an IMethodInfo (getText passes one
		// to getName(IMethodInfo)). If methods were checked first, events would get method icons.
		if (element instanceof IEventInfo) {
			IEventInfo event = (IEventInfo) element;
			// In every access mode abstract wins over static, so a member that is both abstract
			// and static gets the abstract image. For example, a PROTECTED event that is static
			// but not abstract yields protectedStaticEvent.
			switch (event.getAccessMode()) {
				case PUBLIC:
					return event.isAbstract() ? publicAbstractEvent : 
						event.isStatic() ? publicStaticEvent : publicEvent;
				case PROTECTED:
					return event.isAbstract() ? protectedAbstractEvent : 
						event.isStatic() ? protectedStaticEvent : protectedEvent;
				case PACKAGE_PRIVATE:
					return event.isAbstract() ? packagePrivateAbstractEvent : 
						event.isStatic() ? packagePrivateStaticEvent : packagePrivateEvent;
				case PACKAGE_PROTECTED:
					return event.isAbstract() ? packageProtectedAbstractEvent : 
						event.isStatic() ? packageProtectedStaticEvent : packageProtectedEvent;
				// Any other access mode, PRIVATE included, gets a shared image from SharedImages
				// rather than one owned here, and dispose does not release those shared images.
				default:
					return event.isAbstract()
								? SharedImages.IMAGE_EVENT_ABSTRACT
								: SharedImages.IMAGE_EVENT;
			}
		} else if (element instanceof IMethodInfo) {
			IMethodInfo method = (IMethodInfo) element;
			switch (method.getAccessMode()) {
				// Private methods are split only by static versus instance. An abstract private
				// method therefore gets privateMethod or privateStaticMethod.
				case PRIVATE:
					return method.isStatic() ? privateStaticMethod : privateMethod;
				case PUBLIC:
					return method.isAbstract() ? publicAbstractMethod : 
						method.isStatic() ? publicStaticMethod : publicMethod;
				case PROTECTED:
					return method.isAbstract() ? protectedAbstractMethod : 
						method.isStatic() ? protectedStaticMethod : protectedMethod;
				case PACKAGE_PRIVATE:
					return method.isAbstract() ? packagePrivateAbstarctMethod : 
						method.isStatic() ? packagePrivateStaticMethod : packagePrivateMethod;
				case PACKAGE_PROTECTED:
					return method.isAbstract() ? packageProtectedAbstarctMethod : 
						method.isStatic() ? packageProtectedStaticMethod : packageProtectedMethod;
				// Access modes without their own branch fall back to the shared method images and
				// are chosen only by isAbstract.
				default:
					return method.isAbstract()
								? SharedImages.IMAGE_METHOD_ABSTRACT
								: SharedImages.IMAGE_METHOD;
			}
		} else if (element instanceof IPropertyInfo) {
			IPropertyInfo property = (IPropertyInfo) element;
			// Properties follow the same order as events, abstract before static, and also have no
			// PRIVATE branch, so private properties get the shared default images.
			switch (property.getAccessMode()) {
				case PUBLIC:
					return property.isAbstract() ? publicAbstractProperty : 
						property.isStatic() ? publicStaticProperty : publicProperty;
				case PROTECTED:
					return property.isAbstract() ? protectedAbstractProperty : 
						property.isStatic() ? protectedStaticProperty : protectedProperty;
				case PACKAGE_PRIVATE:
					return property.isAbstract() ? packagePrivateAbstractProperty : 
						property.isStatic() ? packagePrivateStaticProperty : packagePrivateProperty;
				case PACKAGE_PROTECTED:
					return property.isAbstract() ? packageProtectedAbstractProperty : 
						property.isStatic() ? packageProtectedStaticProperty : packageProtectedProperty;
				default:
					return property.isAbstract()
								? SharedImages.IMAGE_PROPERTY_ABSTRACT
								: SharedImages.IMAGE_PROPERTY;
			}
		}
		// Any other element type, and null (instanceof is false for null), gets no image.
		return null;
	}

	/*
	 * @see ILabelProvider#getText(Object)
	 */
	public String getText(Object element) {
		// Events again come before methods, since an IEventInfo would also match the IMethodInfo
		// test below.
		if (element instanceof IEventInfo) {
			IEventInfo eventInfo = (IEventInfo) element;
			// An event with a delegate type shows its name and the delegate type's name, for
			// example "Changed - a.b.Handler". Without a delegate type it is rendered as a method
			// signature by getName.
			IDataType delegateDataType = eventInfo.getDelegateDataType();
			if (delegateDataType != null) {
				String delegateName = delegateDataType.getABLName(true);
				return eventInfo.getName() + " - " + delegateName; //$NON-NLS-1$
			} else {
				return getName(eventInfo);
			}
		} else if (element instanceof IMethodInfo) {
			// Methods show their full signature with parameters and return type; see getName.
			return getName((IMethodInfo) element);
		} else if (element instanceof IPropertyInfo) {
			// Properties show only their name, with no type or modifiers.
			return ((IPropertyInfo) element).getName();
		}
		// Unknown elements and null give an empty string rather than null.
		return ""; //$NON-NLS-1$
	}

	/**
	 * Dispose the images.
	 */
	public void dispose() {
		// Each image is disposed only if present and not yet disposed, and its field is then set
		// to null. A second call to dispose therefore does nothing, and after disposal getImage
		// returns null rather than a disposed image for members that map to these fields.
		if (publicMethod != null && !publicMethod.isDisposed()) {
			publicMethod.dispose();
			publicMethod = null;
		}
		if (protectedMethod != null && !protectedMethod.isDisposed()) {
			protectedMethod.dispose();
			protectedMethod = null;
		}
		if (publicAbstractMethod != null && !publicAbstractMethod.isDisposed()) {
			publicAbstractMethod.dispose();
			publicAbstractMethod = null;
		}
		if (protectedAbstractMethod != null && !protectedAbstractMethod.isDisposed()) {
			protectedAbstractMethod.dispose();
			protectedAbstractMethod = null;
		}
		if (privateMethod != null && !privateMethod.isDisposed()) {
			privateMethod.dispose();
			privateMethod = null;
		}
		if (publicProperty != null && !publicProperty.isDisposed()) {
			publicProperty.dispose();
			publicProperty = null;
		}
		if (publicAbstractProperty != null && !publicAbstractProperty.isDisposed()) {
			publicAbstractProperty.dispose();
			publicAbstractProperty = null;
		}
		if (protectedProperty != null && !protectedProperty.isDisposed()) {
			protectedProperty.dispose();
			protectedProperty = null;
		}
		if (protectedAbstractProperty != null && !protectedAbstractProperty.isDisposed()) {
			protectedAbstractProperty.dispose();
			protectedAbstractProperty = null;
		}
		if (publicEvent != null && !publicEvent.isDisposed()) {
			publicEvent.dispose();
			publicEvent = null;
		}
		if (publicAbstractEvent != null && !publicAbstractEvent.isDisposed()) {
			publicAbstractEvent.dispose();
			publicAbstractEvent = null;
		}
		if (protectedEvent != null && !protectedEvent.isDisposed()) {
			protectedEvent.dispose();
			protectedEvent = null;
		}
		if (protectedAbstractEvent != null && !protectedAbstractEvent.isDisposed()) {
			protectedAbstractEvent.dispose();
			protectedAbstractEvent = null;
		}
		// static images
		if (publicStaticMethod != null && !publicStaticMethod.isDisposed()) {
			publicStaticMethod.dispose();
			publicStaticMethod = null;
		}
		if (privateStaticMethod != null && !privateStaticMethod.isDisposed()) {
			privateStaticMethod.dispose();
			privateStaticMethod = null;
		}
		if (protectedStaticMethod != null && !protectedStaticMethod.isDisposed()) {
			protectedStaticMethod.dispose();
			protectedStaticMethod = null;
		}
		if (publicStaticProperty != null && !publicStaticProperty.isDisposed()) {
			publicStaticProperty.dispose();
			publicStaticProperty = null;
		}
		if (protectedStaticProperty != null && !protectedStaticProperty.isDisposed()) {
			protectedStaticProperty.dispose();
			protectedStaticProperty = null;
		}
		if (publicStaticEvent != null && !publicStaticEvent.isDisposed()) {
			publicStaticEvent.dispose();
			publicStaticEvent = null;
		}
		if (protectedStaticEvent != null && !protectedStaticEvent.isDisposed()) {
			protectedStaticEvent.dispose();
			protectedStaticEvent = null;
		}
		// package private and package protected
		if (packagePrivateMethod != null && !packagePrivateMethod.isDisposed()) {
			packagePrivateMethod.dispose();
			packagePrivateMethod = null;
		}
		if (packagePrivateStaticMethod != null && !packagePrivateStaticMethod.isDisposed()) {
			packagePrivateStaticMethod.dispose();
			packagePrivateStaticMethod = null;
		}
		if (packagePrivateAbstarctMethod != null && !packagePrivateAbstarctMethod.isDisposed()) {
			packagePrivateAbstarctMethod.dispose();
			packagePrivateAbstarctMethod = null;
		}
		if (packageProtectedMethod != null && !packageProtectedMethod.isDisposed()) {
			packageProtectedMethod.dispose();
			packageProtectedMethod = null;
		}
		if (packageProtectedStaticMethod != null && !packageProtectedStaticMethod.isDisposed()) {
			packageProtectedStaticMethod.dispose();
			packageProtectedStaticMethod = null;
		}
		if (packageProtectedAbstarctMethod != null && !packageProtectedAbstarctMethod.isDisposed()) {
			packageProtectedAbstarctMethod.dispose();
			packageProtectedAbstarctMethod = null;
		}
		if (packagePrivateProperty != null && !packagePrivateProperty.isDisposed()) {
			packagePrivateProperty.dispose();
			packagePrivateProperty = null;
		}
		if (packagePrivateStaticProperty != null && !packagePrivateStaticProperty.isDisposed()) {
			packagePrivateStaticProperty.dispose();
			packagePrivateStaticProperty = null;
		}
		if (packagePrivateAbstractProperty != null && !packagePrivateAbstractProperty.isDisposed()) {
			packagePrivateAbstractProperty.dispose();
			packagePrivateAbstractProperty = null;
		}
		if (packageProtectedProperty != null && !packageProtectedProperty.isDisposed()) {
			packageProtectedProperty.dispose();
			packageProtectedProperty = null;
		}
		if (packageProtectedStaticProperty != null && !packageProtectedStaticProperty.isDisposed()) {
			packageProtectedStaticProperty.dispose();
			packageProtectedStaticProperty = null;
		}
		if (packageProtectedAbstractProperty != null && !packageProtectedAbstractProperty.isDisposed()) {
			packageProtectedAbstractProperty.dispose();
			packageProtectedAbstractProperty = null;
		}
		if (packagePrivateEvent != null && !packagePrivateEvent.isDisposed()) {
			packagePrivateEvent.dispose();
			packagePrivateEvent = null;
		}
		if (packagePrivateStaticEvent != null && !packagePrivateStaticEvent.isDisposed()) {
			packagePrivateStaticEvent.dispose();
			packagePrivateStaticEvent = null;
		}
		if (packagePrivateAbstractEvent != null && !packagePrivateAbstractEvent.isDisposed()) {
			packagePrivateAbstractEvent.dispose();
			packagePrivateAbstractEvent = null;
		}
		if (packageProtectedEvent != null && !packageProtectedEvent.isDisposed()) {
			packageProtectedEvent.dispose();
			packageProtectedEvent = null;
		}
		if (packageProtectedStaticEvent != null && !packageProtectedStaticEvent.isDisposed()) {
			packageProtectedStaticEvent.dispose();
			packageProtectedStaticEvent = null;
		}
		if (packageProtectedAbstractEvent != null && !packageProtectedAbstractEvent.isDisposed()) {
			packageProtectedAbstractEvent.dispose();
			packageProtectedAbstractEvent = null;
		}
	}

	/**
	 * Builds "name(params)" and, unless the return type is VOID, adds ":" followed by the last
	 * dot-separated part of the return type name and any extent suffix. For example, a method find
	 * whose return type is a.b.Widget with extent 3 gives "find(...):Widget[3]".
	 */
	private String getName(IMethodInfo element) {
		StringBuilder buffer = new StringBuilder();

		// The test only fails for null, and in that case the method returns an empty string.
		if (element instanceof IMethodInfo) {
			IMethodInfo info = element;
			// The parameter text comes from addParameters, which yields an empty string for no
			// parameters, so a method without parameters renders as "name()".
			buffer.append(info.getName() + "("); //$NON-NLS-1$
			buffer.append(addParameters(info.getParameters()));
			buffer.append(")"); //$NON-NLS-1$

			// VOID.equals is called on the constant, so the comparison itself does not dereference
			// the return type's data type. Void methods get no ":" suffix.
			if (!DataTypes.VOID.equals(info.getReturnType().getDataType())) {
				buffer.append(":"); //$NON-NLS-1$
				String dataTypeName = info.getReturnType().getDataType().getABLName(true);
				// split takes a regular expression, so the dot is bracketed to match it literally.
				// "a.b.Widget" keeps "Widget", a name without dots is kept whole, and a name made
				// only of dots splits to an empty array, which the length check turns into "".
				String[] classParts = dataTypeName.split("[.]"); //$NON-NLS-1$
				String lastPart = classParts.length > 0 ? classParts[classParts.length - 1] : ""; //$NON-NLS-1$
				buffer.append(lastPart);

				// An extent of 0 adds nothing, a positive extent n adds "[n]", and a negative
				// extent adds "[]" with no number.
				if (info.getReturnType().getExtent() != 0) {
					buffer.append("["); //$NON-NLS-1$
					if (info.getReturnType().getExtent() > 0) {
						buffer.append(info.getReturnType().getExtent());
					}
					buffer.append("]"); //$NON-NLS-1$
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Joins one entry per parameter with ", ". Each entry is the descriptor's label when there is
	 * one, and otherwise the mode's string form, a space and the type name. Two parameters without
	 * descriptors give "<mode> <type>, <mode> <type>", and an empty array gives "".
	 */
	private String addParameters(IParameterInfo[] parameters) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parameters.length; i++) {
			// A descriptor, when present, fully replaces the mode and type text for that
			// parameter.
			IElementDescriptor descriptor = parameters[i].getDescription();
			if (descriptor != null) {
				sb.append(descriptor.getLabel());
			} else {
				String dataTypeName = parameters[i].getDataType().getABLName(true);
				sb.append(parameters[i].getMode() + " " + dataTypeName); //$NON-NLS-1$
			}
			// The separator goes only between entries: at the last index i equals length - 1, so
			// an empty string is appended there.
			sb.append((i < parameters.length - 1 ? ", " : "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return sb.toString();
	}
	
	/**
	 * Creates every image that the field initializers do not. The icon file selects the member
	 * kind and its abstract form. The last argument is set by access mode: 1 for private, 2 for
	 * public, 4 for protected, 268435456 for package private and 536870912 for package protected,
	 * each plus 256 for the static form. Each createImage call allocates a new Image that dispose
	 * must later release.
	 */
	public MemberLabelProvider() {
		super();
		// Uses the abstract method icon with the public value 2, matching publicMethod except for
		// the icon file.
		publicAbstractMethod = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/method_abs_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 2).createImage();

		// The protected images for methods, properties and events below all pass 4, or 260 for the
		// static form.
		protectedMethod = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/method_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 4).createImage();

		protectedStaticMethod = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/method_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 260)
				.createImage();

		protectedAbstractMethod = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/method_abs_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 4).createImage();

		// privateMethod and privateStaticMethod are the only images that pass 1 or 257. No
		// abstract private image is built, matching the PRIVATE branch in getImage.
		privateMethod = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/method_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 1).createImage();
		
		privateStaticMethod = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/method_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 257)
				.createImage();

		// Package private custom image descriptor
		packagePrivateMethod = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/method_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				268435456).createImage();

		// Package private static custom image descriptor
		packagePrivateStaticMethod = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/method_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				268435712).createImage();

		// Package private abstract custom image descriptor
		packagePrivateAbstarctMethod = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/method_abs_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				268435456).createImage();
		
		// Package protected custom image descriptor
		packageProtectedMethod = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/method_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 536870912).createImage();
		
		// Package protected static custom image descriptor
		packageProtectedStaticMethod = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/method_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 536871168)
				.createImage();

		// Package protected abstract custom image descriptor
		packageProtectedAbstarctMethod = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/method_abs_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 536870912).createImage();

		// Package private custom image descriptor
		packagePrivateProperty = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/property_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				268435456)
				.createImage();

		// Package private static custom image descriptor
		packagePrivateStaticProperty = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/property_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				268435712)
				.createImage();

		// Package private abstract custom image descriptor
		packagePrivateAbstractProperty = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/property_abs_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				268435456)
				.createImage();

		// Package protected custom image descriptor
		packageProtectedProperty = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/property_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 536870912).createImage();
		
		// Package protected static custom image descriptor
		packageProtectedStaticProperty = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/property_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				536871168).createImage();

		// Package protected abstract custom image descriptor
		packageProtectedAbstractProperty = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/property_abs_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 536870912).createImage();

		// Public custom image descriptor
		publicProperty = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/property_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 2).createImage();

		// Public static custom image descriptor
		publicStaticProperty = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/property_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 258)
				.createImage();

		// Public abstract custom image descriptor
		publicAbstractProperty = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/property_abs_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 2).createImage();

		// Protected custom image descriptor
		protectedProperty = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/property_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 4).createImage();

		// Protected static custom image descriptor
		protectedStaticProperty = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/property_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				260)
				.createImage();

		// Protected abstract custom image descriptor
		protectedAbstractProperty = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/property_abs_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 4).createImage();

		// Public custom image descriptor
		publicEvent = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/event_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 2).createImage();

		// Public static custom image descriptor
		publicStaticEvent = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/event_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 258)
				.createImage();

		// Public abstract custom image descriptor
		publicAbstractEvent = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/event_abs_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 2).createImage();

		// Protected custom image descriptor
		protectedEvent = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/event_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 4).createImage();

		// Protected static custom image descriptor
		protectedStaticEvent = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/event_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 260)
				.createImage();

		// Protected abstract custom image descriptor
		protectedAbstractEvent = new OEElementImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/event_abs_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE, 4).createImage();

		// Package private custom image descriptor
		packagePrivateEvent = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/event_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				268435456).createImage();

		// Package private static custom image descriptor
		packagePrivateStaticEvent = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/event_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				268435712).createImage();

		// Package private abstract custom image descriptor
		packagePrivateAbstractEvent = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/event_abs_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				268435456).createImage();

		// Package protected custom image descriptor
		packageProtectedEvent = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/event_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				536870912).createImage();
		
		// Package protected static custom image descriptor
		packageProtectedStaticEvent = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/event_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				536871168)
				.createImage();

		// Package protected abstract custom image descriptor
		packageProtectedAbstractEvent = new OEElementImageDescriptor(
				SharedImages.getImageDescriptor("icons/16/event_abs_obj.gif"),
				OEElementImageDescriptor.SMALL_SIZE,
				536870912).createImage();
	}
}
