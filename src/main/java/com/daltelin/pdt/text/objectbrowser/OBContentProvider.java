/*
 * Supplies the object browser tree with its nodes: projects yield libraries, libraries yield
 * packages, packages yield types, and, when members are shown in the main tree, types yield one
 * OBMemberNode per member group, each of which yields the matching members. getElements builds the
 * root rows for a viewer input and getChildren expands nodes, and both share the same filtering
 * helpers. hasChildren answers on its own and must agree with them for expansion arrows to be
 * right. The visibility and tree-shape flags are plain mutable fields read on every call, so a
 * setter only takes effect on the next viewer refresh.
 */
package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.core.ooabl.model.ElementInfoComparator;
import com.daltelin.core.ooabl.model.IElementInfo;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IMemberInfo;
import com.daltelin.core.ooabl.model.IMethodInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.core.otm.DotNetVersion;
import com.daltelin.core.otm.MemberInfo;
import com.daltelin.core.otm.OBLibraryInfo;
import com.daltelin.core.otm.OBPackageInfo;
import com.daltelin.core.otm.OBProjectInfo;
import com.daltelin.core.otm.OBTypeInfo;
import com.daltelin.core.otm.OTMManager;
import com.daltelin.pdt.project.objectbrowser.ObjectBrowserManager;
import com.daltelin.pdt.project.objectbrowser.ObjectBrowserResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class OBContentProvider implements ITreeContentProvider {

	/**
	 * Visibility switches read by the member filters below. Private members are always dropped. A
	 * member reporting several visibilities must pass every matching switch, and one reporting
	 * none passes.
	 */
	private boolean m_showPublicMembers = true;
	private boolean m_showProtectedMembers = true;
	private boolean m_showInheritedMembers = true;
	private boolean m_showPackageProtectedMembers = true;
	private boolean m_showPackagePrivateMembers = true;
	private final boolean m_showPrivateMembers = false;

	/**
	 * When false, types are leaves in the main tree, and members appear only when a type itself is
	 * the viewer input (see getElements).
	 */
	private boolean m_showMembersInMainTree = false;
	/**
	 * Flattens the tree: projects, libraries and packages report no children in both getChildren
	 * and hasChildren, so only the root rows from getElements are visible.
	 */
	private boolean m_singleLevelTree = false;

	public Object[] getChildren(Object parentElement) {

		if (m_singleLevelTree
				&& (parentElement instanceof OBProjectInfo || parentElement instanceof ILibraryInfo || parentElement instanceof IPackageInfo))
			return new Object[0];

		// A project: show its resources
		if (parentElement instanceof OBProjectInfo) { 
			// Project children go through getResourcesToDisplay, so the CLR API libraries are
			// dropped from the list.
			return getResourcesToDisplay(((OBProjectInfo) parentElement).getResources()); 

		} else if (parentElement instanceof ILibraryInfo) {
			return getPackagesToDisplayFromResource((ILibraryInfo) parentElement);
		} else if (parentElement instanceof IPackageInfo) {
			ITypeInfo[] typeInfos = ((IPackageInfo) parentElement).getTypes();
			if (parentElement instanceof OBPackageInfo) {
				OBPackageInfo packageInfo = (OBPackageInfo)parentElement;
				// Only packages that report hidden types pay for the copy. Types whose isBrowsable
				// is false are dropped, e.g. 5 types with 2 hidden yield 3.
				if( packageInfo.hasHidden() ) {
					List<ITypeInfo> list = new ArrayList<ITypeInfo>();
					for( ITypeInfo typeInfo: typeInfos ) {
						if( typeInfo.isBrowsable() ) {
							list.add(typeInfo);
						}
					}
					return list.toArray(new ITypeInfo[list.size()]) ;
				} else {
					return typeInfos;
				}
			} else {
				return typeInfos;
			}

		} 
		// If this is a member node, get the members for the node
		else if (parentElement instanceof OBMemberNode) {
			List<IMemberInfo> children = new ArrayList<IMemberInfo>(); 
			OBMemberNode parent = (OBMemberNode) parentElement;
			OBTypeInfo typeInfo = parent.getTypeInfo();

			// Constructors come from getConstructors rather than getSortedMembers, so they are
			// filtered here on their own, without the group match.
			if (parent.getMemberGroup() == IMemberInfo.Group.Constructors) {
				for (IMethodInfo constructor : typeInfo.getConstructors()) {
					if (!constructor.isPrivate() 
							&& (!constructor.isPublic() || m_showPublicMembers)
							&& (!constructor.isProtected() || m_showProtectedMembers)
							&& (!constructor.isPackageProtected() || m_showPackageProtectedMembers)
							&& (!constructor.isPackagePrivate() || m_showPackagePrivateMembers)) {
					
						children.add(constructor);
					}
				}
			} else if (parent.getMemberGroup() != IMemberInfo.Group.Constructors) {
				// getSortedMembers also returns inherited members when m_showInheritedMembers is
				// set. Only members whose group equals this node's group are kept, so each group
				// node lists its own slice in sorted order.
				for (IMemberInfo member : typeInfo.getSortedMembers(m_showInheritedMembers)) {
					if (!member.isPrivate() 
							&& (!member.isPublic() || m_showPublicMembers)
							&& (!member.isProtected() || m_showProtectedMembers)
							&& (!member.isPackageProtected() || m_showPackageProtectedMembers)
							&& (!member.isPackagePrivate() || m_showPackagePrivateMembers)
							&& member.getMemberGroup().equals(parent.getMemberGroup())) {
							children.add(member);
					}
				}
			}
			return children.toArray(new MemberInfo[children.size()]);
		} 
		// If not a member node, get the member nodes for the type specified
		else if (m_showMembersInMainTree
				&& parentElement instanceof OBTypeInfo) {
			return getOBMemberNodes((OBTypeInfo) parentElement);
		}
		// Types without the members flag, plain members and any other element get null here;
		// hasChildren returns false for these same elements.
		return null;
	}

	/**
	 * Builds the group nodes for a type. It adds at most one Constructors node, as soon as one
	 * constructor passes the visibility filter, then one node per distinct group among the visible
	 * members. Duplicates are caught by list.contains, which relies on OBMemberNode being equal by
	 * group alone. For example, visible members seen as Properties, Methods, Properties give two
	 * nodes, later ordered by the enum's declaration order.
	 */
	private OBMemberNode[] getOBMemberNodes(OBTypeInfo typeInfo) {
		List<OBMemberNode> list = new ArrayList<OBMemberNode>();
		for (IMethodInfo constructor : typeInfo.getConstructors()) {
			if (!constructor.isPrivate() 
					&& (!constructor.isPublic() || m_showPublicMembers)
					&& (!constructor.isProtected() || m_showProtectedMembers)
					&& (!constructor.isPackageProtected() || m_showPackageProtectedMembers)
					&& (!constructor.isPackagePrivate() || m_showPackagePrivateMembers)) {

				OBMemberNode node = new OBMemberNode(IMemberInfo.Group.Constructors, typeInfo);
				list.add(node);
				// One visible constructor is enough for the node, so the loop stops here.
				break;
			}
		}
		for (IMemberInfo member : typeInfo.getSortedMembers(m_showInheritedMembers)) {
			if (!member.isPrivate() 
					&& (!member.isPublic() || m_showPublicMembers)
					&& (!member.isProtected() || m_showProtectedMembers)
					&& (!member.isPackageProtected() || m_showPackageProtectedMembers)
					&& (!member.isPackagePrivate() || m_showPackagePrivateMembers)) {
				OBMemberNode node = new OBMemberNode(member.getMemberGroup(), typeInfo);

				if (!list.contains(node)) {
					list.add(node);
				}
			}
		}
		// Enum.compareTo orders by the declaration order of IMemberInfo.Group, whatever order the
		// members were seen in.
		Collections.sort(list, new Comparator<OBMemberNode>() {
			public int compare(OBMemberNode o1, OBMemberNode o2) {
				return o1.getMemberGroup().compareTo(o2.getMemberGroup());
			}
		});
		return list.toArray(new OBMemberNode[list.size()]);
	}

	/**
	 * Root rows for the viewer input. An OBTypeInfo input yields its member group nodes whether or
	 * not m_showMembersInMainTree is set. Arrays are returned as they are, except library arrays,
	 * which go through the CLR API filter.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof OBTypeInfo) {
			return getOBMemberNodes((OBTypeInfo) inputElement);
		} else if (inputElement instanceof ObjectBrowserManager) {
			ObjectBrowserManager element = (ObjectBrowserManager) inputElement;
			return getResourcesToDisplay(element.getResources());
		} else if (inputElement instanceof OBProjectInfo) {
			// Project input returns its resources directly, without passing them through
			// getResourcesToDisplay.
			return ((OBProjectInfo) inputElement).getResources();
		} else if (inputElement instanceof ILibraryInfo) {
			return getPackagesToDisplayFromResource((ILibraryInfo) inputElement);
		} else if (inputElement instanceof IPackageInfo) {
			ITypeInfo[] typeInfos = ((IPackageInfo) inputElement).getTypes();
			if (inputElement instanceof OBPackageInfo) {
				OBPackageInfo packageInfo = (OBPackageInfo)inputElement;
				if( packageInfo.hasHidden() ) {
					List<ITypeInfo> list = new ArrayList<ITypeInfo>();
					for( ITypeInfo typeInfo: typeInfos ) {
						if( typeInfo.isBrowsable() ) {
							list.add(typeInfo);
						}
					}
					return list.toArray(new ITypeInfo[list.size()]) ;
				} else {
					return typeInfos;
				}
			} else {
				return typeInfos;
			}

		}
		// ILibraryInfo[]
		else if (inputElement instanceof ILibraryInfo[]) {
			return getResourcesToDisplay((ILibraryInfo[]) inputElement);
		} else if (inputElement instanceof IPackageInfo[]) {
			return (IPackageInfo[]) inputElement;
		} else if (inputElement instanceof OBProjectInfo[]) {
			return (OBProjectInfo[]) inputElement;
		}
		else if (inputElement instanceof ObjectBrowserResult ) {			
			List<IElementInfo> list = ((ObjectBrowserResult)inputElement).getItems();
			// An empty search result returns itself as the only row, so the label provider shows
			// its label instead of an empty tree.
			if( list.isEmpty() )
				return new Object[] { inputElement };
            return list.toArray(new Object[list.size()]);
		}

		// Unknown inputs give an empty array, not null.
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {

		// Member group nodes always report children, and so do types when members are in the main
		// tree. Both are tested before the single-level rule.
		if (element instanceof OBMemberNode)
			return true;
		if (element instanceof ITypeInfo && m_showMembersInMainTree)
			return true;

		else if (m_singleLevelTree
				&& (element instanceof OBProjectInfo || element instanceof ILibraryInfo || element instanceof IPackageInfo))
			return false;

		if (element instanceof OBProjectInfo) {
			if (((OBProjectInfo) element).getResources().length > 0)
				return true;
			return false;
		}

		else if (element instanceof OBLibraryInfo)
			return ((OBLibraryInfo) element).isAvailable();

		else if (element instanceof IPackageInfo)
			return true;

		return false;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public void setShowPublicMembers(boolean f) {
		m_showPublicMembers = f;
	}

	public void setShowProtectedMembers(boolean f) {
		m_showProtectedMembers = f;
	}

	public void setShowPackageProtectedMembers(boolean f) {
		m_showPackageProtectedMembers = f;
	}

	public void setShowPackagePrivateMembers(boolean f) {
		m_showPackagePrivateMembers = f;
	}

	public void setShowInheritedMembers(boolean f) {
		m_showInheritedMembers = f;
	}

	public void setSingleLevelContent(boolean single) {
		m_singleLevelTree = single;
	}

	/**
	 * Drops the .NET Framework and .NET Core CLR API libraries from a library list, because their
	 * packages appear under the built-in library instead (see getPackagesToDisplayFromResource).
	 * If the list is empty, or the built-in or Framework API library is absent, the input comes
	 * back unchanged. The same array is also returned when nothing was removed, e.g. [A, ClrApi,
	 * B] gives a new [A, B], but [A, B] gives the original array.
	 */
	private ILibraryInfo[] getResourcesToDisplay(ILibraryInfo[] resources) {
		// Exclude the clrApi libraries from the resources list to display.
		ILibraryInfo progressBuiltIn = OTMManager.getInstance().getProgressBuiltIn();
		ILibraryInfo progressClrApi = OTMManager.getInstance().getProgressClrApi(DotNetVersion.NETFRAMEWORK);
		// This may be null. equals against null is false, so in that case only the Framework
		// library is removed.
		ILibraryInfo progressClrApiNetCore = OTMManager.getInstance().getProgressClrApi(DotNetVersion.NETCORE);
		if( resources.length == 0 || progressBuiltIn == null  || progressClrApi == null)
			return resources;
		
		List<ILibraryInfo> newResources = new ArrayList<ILibraryInfo>();
		boolean useNewResourceList = false;
		for( int i = 0; i < resources.length; i++ ) {
			if (!resources[i].equals(progressClrApi) && !resources[i].equals(progressClrApiNetCore)) {
				newResources.add(resources[i]);
			} else {
				useNewResourceList = true;
			}	
		}
		if( !useNewResourceList ) {
			return resources;
		} else {
			return newResources.toArray(new ILibraryInfo[newResources.size()]);
		}
	}

	private IPackageInfo[] getPackagesToDisplayFromResource(ILibraryInfo resource) {
		// If we have the progress built in library,
		// add the clrApi. Otherwise, return the resource's packages
		ILibraryInfo progressBuiltIn = OTMManager.getInstance().getProgressBuiltIn();
		// The API library is chosen by the resource's own .NET version, so a built-in library
		// targeting .NET Core merges in the Core API packages.
		ILibraryInfo progressClrApi = OTMManager.getInstance().getProgressClrApi(resource.getDotNetVersion());

		if (resource.equals(progressBuiltIn) && progressClrApi != null) {
			IPackageInfo[] packages = resource.getPackages();
			List<IPackageInfo> list = new ArrayList<IPackageInfo>();
			for (IPackageInfo p : packages)
				list.add(p);
			for (IPackageInfo p : progressClrApi.getPackages())
				list.add(p);
			// Packages from both libraries are sorted together with ElementInfoComparator, so they
			// interleave in one list.
			Collections.sort(list, new ElementInfoComparator());
			return list.toArray(new IPackageInfo[list.size()]);
		} else
			return ObjectBrowserManager.getInstance().getPackages(resource);
	}
}
