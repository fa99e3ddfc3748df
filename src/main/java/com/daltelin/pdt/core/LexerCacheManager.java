/*
 * A process-wide singleton that caches LexicalAnalysisModel results keyed by file path, backed by
 * LRUCacheInternal. The nested holder class creates the single instance the first time getInstance
 * touches it. Its capacity comes from the lexerCacheSize system property, with a default of 100.
 */
package com.daltelin.pdt.core;

/**
 * It caches the Lexer output tokens of files, keyed by file path
 * 
 * 
 */
public class LexerCacheManager
{
	private LRUCacheInternal<String, LexicalAnalysisModel> internalCache;

	/**
	 * This is where we create and keep the singleton instance of the Lexer output tokens caches manager
	 * 
	 */
	private static class WrapperLexerCacheManager
	{		
		private static final int DEFAULT_SIZE = 100;		
		/**
		 * Static fields initialize in textual order, so CACHE_SIZE must stay above instance, which
		 * reads it.
		 */
		private static final int CACHE_SIZE = getInitialCacheSize();
		private static LexerCacheManager instance = new LexerCacheManager(CACHE_SIZE);
		
		private static int getInitialCacheSize()
		{	
			int defaultCacheSize = DEFAULT_SIZE;
			int cacheSize = 0;
			try
			{
				// An absent property gives parseInt a null, which throws NumberFormatException and
				// is caught like any unparsable text.
				cacheSize = Integer.parseInt(System.getProperty("lexerCacheSize")); //$NON-NLS-1$
			}
			catch (NumberFormatException nfe)
			{
				// ignore - This happens when the user do not set a property
			}
			
			// "250" gives 250, while "-5", "0", "abc" or no property give 100.
			return (cacheSize > 0) ? cacheSize : defaultCacheSize;
		}
	}

	/**
	 * Creates a cache based on an access ordered linked HashMap. It is private because it is called only by inner class.
	 * 
	 * @param initalCacheSize
	 */
	private LexerCacheManager(int initalCacheSize)
	{
		internalCache = new LRUCacheInternal<String, LexicalAnalysisModel>(initalCacheSize);
	}

	/**
	 * Here is the single instance returned by this singleton
	 * 
	 * @return
	 */
	public static LexerCacheManager getInstance()
	{
		return WrapperLexerCacheManager.instance;
	}

	/**
	 * @param filePathStr the file path used as the cache key
	 * @param fileLexerTokens the lexer object containing the results of the lexical analysis as well as the dependencies
	 * 
	 * @return the prior Lexer object from the cache which entry has the file path given as parameter
	 */
	public LexicalAnalysisModel put(String filePathStr, LexicalAnalysisModel fileLexerTokens)
	{
		// Returns the previous model for that path, or null if there was none or it was already
		// collected.
		return internalCache.put(filePathStr, fileLexerTokens);
	}

	/**
	 * @param filePathStr the file path used as the cache key
	 * 
	 * @return the cached Lexer object for the file path given as parameter, or null
	 */
	public LexicalAnalysisModel get(String filePathStr)
	{
		return internalCache.get(filePathStr);
	}
	
	/**
	 * Erases all cache entries
	 */
	public void dispose()
	{
		internalCache.dispose();
	}
	
}
