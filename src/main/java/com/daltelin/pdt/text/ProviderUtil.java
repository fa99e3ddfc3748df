/*
 * Answers questions about ABL class members from the project's code model and PROPATH. The three
 * getOverriden methods share one pattern: they look up the project's code model and walk the
 * superclass chain of a named type. They return the first ancestor that declares a member equal to
 * the given one, and each uses its own doesThe…Exist linear search. matchParams compares parameter
 * lists in order. getSourceLocation resolves a type to a file path.
 */
package com.daltelin.pdt.text;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ProviderUtil
{

    /**
     * Returns the full name of the nearest ancestor declaring an equal method, or an empty string
     * when none does.
     */
    public static String getOverridenMethodClassName(IProject project, String qualifiedName, IMethodInfo info)
    {
        // Projects without OpenEdge nature give no model and fall through to the empty result.
        IOpenEdgeProject openEdgeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);

        if (openEdgeProject != null)
        {
            ICodeModel collection = openEdgeProject.getCodeModel();

            ITypeInfo typeInfo = collection.getType(qualifiedName);
            // The type itself is never checked; the first iteration moves straight to its
            // superclass. Example: C extends B extends A with the method in both B and A returns
            // B.
            while (typeInfo != null)
            {
                typeInfo = typeInfo.getSuperClass();
                if (typeInfo != null)
                {
                    if (doesTheMethodExist(typeInfo.getMethods(), info))
                    {
                        return typeInfo.getFullName();
                    }
                }
            }
        }

        // Empty string, not null, signals no overridden declaration.
        return ""; //$NON-NLS-1$
    }

    /**
     * Same walk as the method version, matching properties instead.
     */
    public static String getOverridenPropertyClassName(IProject project, String qualifiedName, IPropertyInfo info)
    {
        IOpenEdgeProject openEdgeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);

        if (openEdgeProject != null)
        {
            ICodeModel collection = openEdgeProject.getCodeModel();

            ITypeInfo typeInfo = collection.getType(qualifiedName);
            while (typeInfo != null)
            {
                typeInfo = typeInfo.getSuperClass();
                if (typeInfo != null)
                {
                    if (doesThePropertyExist(typeInfo.getProperties(), info))
                    {
                        return typeInfo.getFullName();
                    }
                }
            }
        }

        return ""; //$NON-NLS-1$
    }

    /**
     * Same walk again, matching events.
     */
    public static String getOverridenEventClassName(IProject project, String qualifiedName, IEventInfo info)
    {
        IOpenEdgeProject openEdgeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);

        if (openEdgeProject != null)
        {
            ICodeModel collection = openEdgeProject.getCodeModel();

            ITypeInfo typeInfo = collection.getType(qualifiedName);
            while (typeInfo != null)
            {
                typeInfo = typeInfo.getSuperClass();
                if (typeInfo != null)
                {
                    if (doesTheEventExist(typeInfo.getEvents(), info))
                    {
                        return typeInfo.getFullName();
                    }
                }
            }
        }

        return ""; //$NON-NLS-1$
    }

    /**
     * Null or empty arrays and a null target all count as not found; otherwise the first element
     * equal to the target returns true.
     */
    private static boolean doesTheMethodExist(IMethodInfo[] info, IMethodInfo find)
    {
        if (info == null || info.length == 0 || find == null)
        {
            return false;
        }

        for (int i = 0; i < info.length; i++)
        {
            if (info[i].equals(find))
            {
                return true;
            }
        }

        return false;
    }

    private static boolean doesThePropertyExist(IPropertyInfo[] info, IPropertyInfo find)
    {
        if (info == null || info.length == 0 || find == null)
        {
            return false;
        }

        for (int i = 0; i < info.length; i++)
        {
            if (info[i].equals(find))
            {
                return true;
            }
        }

        return false;
    }
    
    private static boolean doesTheEventExist(IEventInfo[] info, IEventInfo find)
    {
        if (info == null || info.length == 0 || find == null)
        {
            return false;
        }

        for (int i = 0; i < info.length; i++)
        {
            if (info[i].equals(find))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * If either list is null the match succeeds without comparing anything. Otherwise lengths must
     * agree and every position must be equal in order.
     */
    public static boolean matchParams(IParameter[] parameterList, IParameter[] params)
    {
        if (parameterList == null || params == null)
        {
            return true;
        }
        if (parameterList.length == params.length)
        {
            for (int i = 0; i < parameterList.length; i++)
            {
                if (!parameterList[i].equals(params[i]))
                {
                    return false;
                }
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same rules as the IParameter version, applied to IParameterInfo arrays.
     */
    public static boolean matchParams(IParameterInfo[] parameterList, IParameterInfo[] params)
    {
        if (parameterList == null || params == null)
        {
            return true;
        }
        if (parameterList.length == params.length)
        {
            for (int i = 0; i < parameterList.length; i++)
            {
                if (!parameterList[i].equals(params[i]))
                {
                    return false;
                }
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    public static IPath getSourceLocation(ITypeInfo provider, IPropath propath)
    {
        IPath path = null;
        // With no provider or no PROPATH there is nothing to resolve, so the result is null.
        if (provider == null || propath == null)
        {
            return path;
        }

        String filePath = provider.getName();
        // A name ending in the p extension is treated as a procedure and turned directly into a
        // path, without any PROPATH search.
        if (CoreUtil.isEndWithExtension(filePath, "p", false)){ //$NON-NLS-1$
            return new Path(filePath);
        }

        if (propath != null)
        {
            // Class names map to a relative file path. Example: pkg.sub.Widget searches the
            // PROPATH for pkg/sub/Widget.cls, and the result is null if the search finds nothing.
            path = propath.search(provider.getFullName().replace('.', '/') + "." + "cls", true); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return path;
    }
}
