package com.daltelin.core.metadata;

import com.daltelin.core.reflect.IParameter;

/**
 * Base for parameter signatures. Equality is defined against any IParameter, not only other
 * AbstractParameter subclasses.
 */
public abstract class AbstractParameter
{

  public abstract int getExtent();

  public abstract String getMode();

  public abstract String getDataType();

  @Override
  public boolean equals(Object obj)
  {
    // Extent and mode must match exactly, but the data type name is compared ignoring case.
    if (obj instanceof IParameter)
    {
      IParameter target = (IParameter) obj;
      if (target.getExtent() == getExtent() && target.getMode().equals(getMode())
          && target.getDataType().equalsIgnoreCase(getDataType()))
        return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Adds the three parts, so different parameters can share a hash. Equal parameters hash the
    // same, since the type name is hashed ignoring case.
    return getExtent() + getMode().hashCode() + caseInsensitiveHash(getDataType());
  }

  private static int caseInsensitiveHash(String s)
  {
    int h = 0;
    for (int i = 0; i < s.length(); i++)
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
    return h;
  }

}
