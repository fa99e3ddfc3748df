/*
 * Declares an empty public class with no members.
 */
package com.daltelin.pdt.text.annotations.service;

public class Test
{
}
