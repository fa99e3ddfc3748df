package com.daltelin.pdt.project.connection;

/**
 * TODO
 */
public class DatabaseIndexKeyword
{
}
