/*
 * IASTContext backed only by a propath. It reports no database context and no Proversion, and it
 * reads the preprocessor switch from PPManager on every call. Equality and hashing depend on the
 * propath alone.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.pp.PPManager;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IDatabaseContext;
import com.daltelin.pdt.platform.Proversion;

/**
 * This class implements the ASTContext interface for the traditional PDT propath
 */
public class PropathASTContext implements IASTContext
{

  private IPropath propath;

  public PropathASTContext(IPropath propath)
  {
    // A null propath is replaced by Propath.EMPTY_PROPATH, so getPropath never returns null and
    // equals and hashCode never read a null field.
    if (propath == null)
    {
      this.propath = Propath.EMPTY_PROPATH;
    }
    else
    {
      this.propath = propath;
    }
  }

  @Override
  public IDatabaseContext getDatabaseContext()
  {
    return null;
  }

  @Override
  public IPropath getPropath()
  {
    return propath;
  }

  @Override
  public Proversion getProversion()
  {
    return null;
  }

  @Override
  public boolean isPreprocessEnabled()
  {
    return PPManager.enabled();
  }

  @Override
  public boolean equals(Object obj)
  {
    // Matches any IASTContext, not just this class, whose propath is equal to this one. All other
    // context values are ignored.
    if ( obj instanceof IASTContext )
    {
      if (propath.equals(((IASTContext) obj).getPropath()))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return propath.hashCode();
  }
}
