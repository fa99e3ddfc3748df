/*
 * Lists five access levels, each pairing a unique integer code with a display string that uses
 * hyphens where the constant name uses underscores; each package-visible is* check compares that
 * code against one literal.
 */
package com.daltelin.core.metadata;

public enum AccessMode
{
  
  PRIVATE(0,"PRIVATE"),
  PROTECTED(2,"PROTECTED"),
  PUBLIC(4,"PUBLIC"),
  PACKAGE_PRIVATE(1,"PACKAGE-PRIVATE"), 
  PACKAGE_PROTECTED(3,"PACKAGE-PROTECTED");
 
  /**
   * Codes run PRIVATE 0, PACKAGE_PRIVATE 1, PROTECTED 2, PACKAGE_PROTECTED 3, PUBLIC 4, which
   * differs from declaration order.
   */
  private int mode;
  
  private String description;
  
  AccessMode(int mode, String description){
    this.mode = mode;
    this.description = description;
  }
  
  public int getMode()
  {
    return mode;
  }

  public String getDescription()
  {
    return description;
  }

  boolean isPrivate()
  {
    if (this.mode == 0)
    {
      return true;
    }
    return false;
  }

  boolean isProtected()
  {
    if (this.mode == 2)
    {
      return true;
    }
    return false;
  }

  boolean isPublic()
  {
    if (this.mode == 4)
    {
      return true;
    }
    return false;
  }

  boolean isPackagePrivate()
  {
    if (this.mode == 1)
    {
      return true;
    }
    return false;
  }

  boolean isPackageProtected()
  {
    if (this.mode == 3)
    {
      return true;
    }
    return false;
  }
  
}
