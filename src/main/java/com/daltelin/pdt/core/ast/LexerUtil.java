/*
 * Helpers of the lexers: file path normalisation, a file checksum for the token cache, and the
 * location used for the propath of a raw lexing pass.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Lexer helpers.
 */
public final class LexerUtil
{
	private LexerUtil()
	{
	}

	/** @return the path in normal form (no "." or ".." segments), or null for null */
	public static String getNormalizedPathString(String path)
	{
		return path == null ? null : new File(path).toPath().normalize().toString();
	}

	/** @return the CRC-32 of the file's bytes in hex, or an empty string when it cannot be read */
	public static String getChecksumForFile(String filename)
	{
		try
		{
			CRC32 crc = new CRC32();
			crc.update(Files.readAllBytes(new File(filename).toPath()));
			return Long.toHexString(crc.getValue());
		}
		catch (IOException | RuntimeException e)
		{
			return "";
		}
	}

	/** @return the directory the raw lexing pass resolves relative names against */
	public static IPath getProjectLocation(IASTContext context)
	{
		return new Path(System.getProperty("user.dir"));
	}
}
