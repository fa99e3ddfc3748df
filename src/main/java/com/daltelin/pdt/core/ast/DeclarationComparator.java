/*
 * Orders declarations and plain strings by a descriptor string, ignoring case. The descriptor is
 * built from the name together with the kind, declaration type, signature or parent temp-table, so
 * that same-named declarations of different sorts stay distinct. Descriptors can be cached per
 * thread in an LRU cache keyed by the object, while the cache is enabled on this comparator.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.util.LRUCache;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

import java.util.Comparator;

public class DeclarationComparator implements Comparator
{

    /**
     * Static and per thread, so every comparator instance on one thread shares a single cache.
     */
    private static ThreadLocal<DeclarationComparatorCache> fLocalCache = new ThreadLocal<DeclarationComparatorCache>()
    {
        @Override
        protected DeclarationComparatorCache initialValue()
        {
            return new DeclarationComparatorCache();
        }
    };

    /**
     * Per instance. Only instances that called enableCache read from or write to the shared thread
     * cache.
     */
    boolean fCacheEnabled = false;

    public int compare( Object first, Object second )
    {
        LRUCache<Object, String> cache = null;
        String firstname = null;
        // Strings are their own descriptor, so they never go through the cache.
        if (fCacheEnabled && !(first instanceof String))
        {
            cache = fLocalCache.get().getCache();
            if (cache != null)
            {
                firstname = cache.get(first);
            }
        }

        if (firstname == null)
            firstname = getDescriptor(first);

        // An object with no descriptor sorts before anything that has one and equal to another
        // object without one. A missing descriptor on the second object alone sorts it after.
        if (firstname == null)
            return getDescriptor(second) == null ? 0 : -1;

        String secondname = null;
        if (fCacheEnabled && !(second instanceof String))
        {
            cache = fLocalCache.get().getCache();
            if (cache != null)
            {
                secondname = cache.get(second);
            }
        }
        if (secondname == null)
            secondname = getDescriptor(second);

        if (secondname == null)
            return 1;

        return (firstname.compareToIgnoreCase(secondname));
    }

    private String getDescriptor( Object o )
    {

        String result = null;

        // The instanceof checks run in order, so the first matching branch decides the format. An
        // object that matches none has a null descriptor.
        if (o instanceof String)
        {
            return ((String) o);
        }

        if (o instanceof Identifier)
        {
            Identifier identifier = (Identifier) o;
            result = identifier.getName();
        }
        else if (o instanceof CallableDeclaration)
        {
            CallableDeclaration callable = (CallableDeclaration) o;
            if (callable instanceof ProcedureDeclaration)
            {
                // Procedures use name_kind_declarationType. Other callables also append _signature
                // so that overloads with different arguments get different descriptors.
                result = new StringBuilder(String.valueOf(callable.getName())).append("_").append(callable.getPrototypeKind())
                        .append("_").append(callable.getDeclarationType()).toString();
            }
            else
            {
                result = new StringBuilder(String.valueOf(callable.getName())).append("_").append(callable.getPrototypeKind())
                        .append("_").append(callable.getDeclarationType()).append("_").append(callable.getSignature())
                        .toString();
            }

        }
        else if (o instanceof UIDeclaration)
        {
            UIDeclaration ui = (UIDeclaration) o;
            result = new StringBuilder(String.valueOf(ui.getName())).append("_").append(ui.getDeclarationType()).toString();

        }
        else if (o instanceof FieldDeclaration || o instanceof IndexDeclaration)
        {
            AbstractDeclaration declaration = (AbstractDeclaration) o;
            String parentTTName = null;
            // A field or index inside a temp-table gets _tableName after its name, giving
            // name_tt_type, so that same-named columns of different tables differ.
            if (declaration.getParent() instanceof TemptableDeclaration)
            {
                parentTTName = ((TemptableDeclaration) declaration.getParent()).getName();
            }
            result = new StringBuilder(String.valueOf(declaration.getName())).append(parentTTName != null ? "_" + parentTTName : "")
                    .append("_").append(declaration.getDeclarationType()).toString();
        }
        else if (o instanceof ISymbolDeclaration)
        {
            ISymbolDeclaration symbol = (ISymbolDeclaration) o;
            result = new StringBuilder(String.valueOf(symbol.getName())).append("_").append(symbol.getDeclarationType()).toString();
        }
        // Only non-null descriptors are stored, so objects without one are rebuilt each time.
        if (fCacheEnabled && result != null)
        {
            LRUCache<Object, String> cache = fLocalCache.get().getCache();
            cache.put(o, result);
        }
        return result;

    }

    public void enableCache()
    {
        // Calls initCache on this thread's cache, which also affects other instances on the same
        // thread.
        fCacheEnabled = true;
        // reset the cache
        fLocalCache.get().initCache();
    }

    public void disableCache()
    {
        // Stops cache use by this instance but leaves the thread's cached entries in place.
        fCacheEnabled = false;
    }

    public void clearCache()
    {
        fLocalCache.get().clearCache();
    }
}
