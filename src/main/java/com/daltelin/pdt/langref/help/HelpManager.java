/*
 * Loads keyword reference tables from pipe-separated text resources into sorted maps on first use,
 * and answers exact lookups, prefix searches and category tests, including ContextInformation for
 * content assist. The lookup methods call loadHelp first, which fills one map per category and the
 * combined helpMap. A name already in helpMap gets a one-character category suffix above 'Z', so
 * same-named entries from different categories can coexist there. The option and modifier books
 * load last because each entry links to keywords that must already be loaded. HTML pages are read
 * separately from a doc.zip found through the plug-in file lookup, and the zip is opened once and
 * kept.
 */
package com.daltelin.pdt.langref.help;

import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.contentassist.ContextInformation;

/**
 * Parses the help text and creates a token map for fast lookup
 * 
 */
public class HelpManager {


    /**
     * Cached path of doc.zip; it stays null until getHelpLocation finds the file, and each call
     * retries the lookup while it is null.
     */
    private IPath helpLocation             = null;

    //holds all help keywords
    private SortedMap<String, LanguageKeyword>        helpMap          = null;

    //LanguageKeyword related
    private SortedMap<String, LanguageKeyword>        statementMap     = new TreeMap<String, LanguageKeyword>();
    /**
     * Keyed by the raw option name; each value lists the keywords the option applies to, and
     * options are never entered in helpMap.
     */
    private SortedMap<String, LanguageOptionKeyword>  optionMap        = new TreeMap<String, LanguageOptionKeyword>();
    private SortedMap<String, LanguageKeyword>        functionMap      = new TreeMap<String, LanguageKeyword>();
    private SortedMap<String, LanguageKeyword>        attributeMap     = new TreeMap<String, LanguageKeyword>();
    private SortedMap<String, LanguageKeyword>        methodMap        = new TreeMap<String, LanguageKeyword>();
    private SortedMap<String, LanguageKeyword>        phraseMap        = new TreeMap<String, LanguageKeyword>();
    private SortedMap<String, LanguageKeyword>        widgetMap        = new TreeMap<String, LanguageKeyword>();
    private SortedMap<String, LanguageKeyword>        systemhandleMap  = new TreeMap<String, LanguageKeyword>();
    private SortedMap<String, LanguageKeyword>        objecthandleMap  = new TreeMap<String, LanguageKeyword>();
    private SortedMap<String, LanguageKeyword>        systemReferenceMap  = new TreeMap<String, LanguageKeyword>();
    private SortedMap<String, LanguageKeyword>        datatypeMap      = new TreeMap<String, LanguageKeyword>();
    private SortedMap<String, LanguageKeyword>        eventMap         = new TreeMap<String, LanguageKeyword>();
    private SortedMap<String, LanguageKeyword>        operatorMap      = new TreeMap<String, LanguageKeyword>();
    private SortedMap<String, LanguageKeyword>        parameterMap     = new TreeMap<String, LanguageKeyword>();
    private SortedMap<String, LanguageKeyword>        preprocessorMap  = new TreeMap<String, LanguageKeyword>();
    /**
     * Filled from modifier.txt in the same format as optionMap and, like it, kept out of helpMap.
     */
    private SortedMap<String, LanguageOptionKeyword>  modifierMap      = new TreeMap<String, LanguageOptionKeyword>();
    /**
     * Loaded like the other categories but never entered in helpMap, so only isReservedKeyword and
     * testExpansion see these names.
     */
    private SortedMap<String, LanguageKeyword>        reservekeyMap    = new TreeMap<String, LanguageKeyword>();

    /**
     * Opened lazily by getHelpFile and kept open for every later entry read.
     */
    private ZipFile helpZipFile;

    public static final String HELP_PREFIX = "html_langref/langref-";

    //keyword types
    public static final int    STATEMENT             = 1;
    public static final int    OPTION                = 2;
    public static final int    ATTRIBUTE             = 3;
    public static final int    FUNCTION              = 4;
    public static final int    DATATYPE              = 5;
    public static final int    METHOD                = 6;
    public static final int    OBJECTHANDLE          = 7;
    public static final int    PHRASE                = 8;
    public static final int    SYSTEMHANDLE          = 9;
    public static final int    WIDGET                = 10;
    public static final int    EVENT                 = 11;
    public static final int    PREPROCESSOR          = 12;
    public static final int    OPERATOR              = 13;
    public static final int    PARAMETER             = 14;
    public static final int    MODIFIER              = 15;
    public static final int    SYSTEMREFERENCE       = 16;
    public static final int    RESERVEKEYWORD        = 17;
   
    /**
     * Indexed by the type constants above, so the constants must stay 1 to 17 in step with this
     * array; index 0 is not a category.
     */
    public static final String KEYWORD_TYPES[] = { "Not", "Statement",
        "Option", "Attribute", "Function", "Data type", "Method",
        "Object Handle", "Phrase", "System Handle", "Widget", "Event",
        "Preprocessor", "Operator", "Parameter", "Modifier",
        "System Reference", "Reserve Keyword"};

    //suffix chars after 'Z' that tell apart keywords with the same name in different categories
    private static final String[] CATEGORY_PREFIX = new String[KEYWORD_TYPES.length];
    static {
        // Index 0 gets no suffix, so a lookup with type 0 would use the plain name.
        CATEGORY_PREFIX[0] = "";
        for (int i = 1; i < KEYWORD_TYPES.length; i++) {
            // Worked values: STATEMENT (1) gives '[', OBJECTHANDLE (7) gives 'a', WIDGET (10)
            // gives 'd', RESERVEKEYWORD (17) gives 'k'.
            CATEGORY_PREFIX[i] = String.valueOf((char) ('Z' + i));
        }
    }
    /**
     * The highest suffix, 'k', used as the exclusive upper bound of prefix searches in helpMap; it
     * is never a suffix there because reserve keywords are not entered, so the range takes in each
     * suffixed duplicate up to 'j'.
     */
    private static final String SEARCH_HIGH_POINT = CATEGORY_PREFIX[CATEGORY_PREFIX.length - 1];


    /**
     * Decodes &amp; first, so "&amp;lt;" becomes "&lt;" and then "<". The entity pattern is lazy
     * and ends at the first ';'. The two space passes shorten runs without always reaching one
     * space: five spaces end as two.
     */
    public String stripHtmlFormatting(String in) {
        // Each "&#...;" entity is replaced by a single space.
        return in.replaceAll("&amp;", "&")
                 .replaceAll("<([^>]*)>", "")
                 .replaceAll("\\&\\#(.*?)\\;", " ")
                 .replaceAll("   ", " ")
                 .replaceAll("  ", " ")
                 .replaceAll("&gt;", ">")
                 .replaceAll("&lt;", "<")
                 .replaceAll("&quot;", "\"");
    }

    /**
     * Unlike stripHtmlFormatting, only entities with a digits-only body such as "&#160;" are
     * removed, with nothing put in their place, and runs of spaces are left as they are.
     */
    public String stripHtml(String in) {
        return in.replaceAll("&amp;", "&")
        .replaceAll("<([^>]*)>", "")
        .replaceAll("\\&\\#\\p{Digit}*\\;", "")
        .replaceAll("&gt;", ">")
        .replaceAll("&lt;", "<")
        .replaceAll("&quot;", "\"")
        .replaceAll("Â", " ");
    }

    /**
     * Takes a hint such as "object:prefix", uppercases it and returns the matching attributes and
     * methods of the object's keyword. Example: "this-procedure:file" resolves to "PROCEDURE" plus
     * 'a' and uses the filter "FILE".
     */
    public LanguageKeyword[] parseObject(String hint) {
        loadHelp();
        String key[] = hint.toUpperCase().split(":");
        if ((key != null) && (key.length > 0)) {
            String name = key[0];
            // Each test matches a substring and the first one wins, so any name containing
            // "WINDOW", such as "MY-WINDOW", resolves to the widget entry.
            if (name.indexOf("THIS-PROCEDURE") > -1) {
                // loadHelpFile adds the suffix only when the name was already in helpMap; when no
                // earlier category held it, getKeyword finds nothing and the result is empty.
                name = "PROCEDURE" + CATEGORY_PREFIX[OBJECTHANDLE];
            } else if (name.indexOf("WINDOW") > -1) {
                name = "WINDOW" + CATEGORY_PREFIX[WIDGET];
            } else if (name.indexOf("SOURCE-PROCEDURE") > -1) {
                name = "PROCEDURE" + CATEGORY_PREFIX[OBJECTHANDLE];
            } else if (name.indexOf("TARGET-PROCEDURE") > -1) {
                name = "PROCEDURE" + CATEGORY_PREFIX[OBJECTHANDLE];
            } else if(name.indexOf("DATA-SOURCE") > -1) {
                name = "DATA-SOURCE" + CATEGORY_PREFIX[OBJECTHANDLE];
            } else if(name.indexOf("DATASET") > -1) {
                name = "DATASET" + CATEGORY_PREFIX[OBJECTHANDLE];
            } else if(name.indexOf("QUERY") > -1) {
                name = "QUERY" + CATEGORY_PREFIX[OBJECTHANDLE];
            }
            // A name that matched no test is looked up as typed, uppercased, with no suffix.
            LanguageKeyword keyword = getKeyword(name);

            if (keyword == null) {
                return new LanguageKeyword[0];
            }

            List<LanguageKeyword> filteredHits = new ArrayList<LanguageKeyword>();
            LanguageKeyword[] attributes = keyword.getAttributes();
            LanguageKeyword[] methods = keyword.getMethods();

            // The filter applies only with exactly one colon. "QUERY:" splits to one part because
            // the trailing empty string is dropped, and "A:B:C" has three parts, so both use an
            // empty filter that keeps every attribute and method.
            String filter = (key.length == 2) ? key[1] : "";

            // Attributes come before methods in the result, each group in the keyword's own order.
            for (int i = 0; i < attributes.length; i++) {
                if (attributes[i].getName().startsWith(filter)) {
                    filteredHits.add(attributes[i]);
                }
            }

            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().startsWith(filter)) {
                    filteredHits.add(methods[i]);
                }
            }

            return filteredHits.toArray(new LanguageKeyword[filteredHits.size()]);
        }
        return new LanguageKeyword[0];
    }

    /**
     * Exact, case-sensitive lookup in the combined map; an entry stored under a suffix is found
     * only when the hint includes that suffix.
     */
    public LanguageKeyword getKeyword(String hint) {
        loadHelp();
        if (hint == null || hint.length() == 0) return null;
        return helpMap.get(hint);
    }

    /**
     * Goes through getMap, so OPTION, MODIFIER, RESERVEKEYWORD and unknown types always return
     * null here.
     */
    public LanguageKeyword getKeyword(String hint, int type) {
        loadHelp();
        if (hint == null || "".equals(hint)) return null;
        Map<String, LanguageKeyword> sMap = getMap(type);
        if (sMap != null) return sMap.get(hint);
        return null;
    }
  
    /*
     * Return true if there is help for this hint or false if not
     */
    public boolean hasHelp(String hint) {
        // True exactly when getKeyword finds an entry in helpMap; options and reserve keywords
        // count only if the same name was loaded in another category.
        loadHelp();
        LanguageKeyword kw = getKeyword(hint);
        if (kw != null) {
            return true;
        }
        return false;
    }

    /*
     * Return the value for this modifier applied to another keyword
     * if the firstWord is a modifier and the 2 word is an option keyword that is modified by the modifier
     * return the word from the description column
     */
    public OptionAppliesToKeyword getModifier(String modifierName, String appliesTo) {
        // The modifier name must match its key exactly, with no uppercasing; resolving appliesTo
        // is left to LanguageOptionKeyword.
        loadHelp();
        LanguageOptionKeyword modifier = modifierMap.get(modifierName);
        if (modifier != null) {
            //Now find the applies to and appliesToDesc
            return modifier.getAppliesto(appliesTo);
        }
        return null;
    }

    /*
     * Return the value for this applies to keyword for this option keyword
     */
    public OptionAppliesToKeyword getAppliesTo(String optionName, String appliesTo) {
        loadHelp();
        // The null check comes first because a TreeMap with natural ordering throws
        // NullPointerException on get(null).
        if (optionName == null) return null;
         LanguageOptionKeyword option = optionMap.get(optionName);
         if (option != null) {
             //Now find the applies to and appliesToDesc
             return option.getAppliesto(appliesTo);
         }
         return null;
     }

    public ContextInformation[] getHelpContext(String hint) {
        loadHelp();
        LanguageKeyword keyword = getKeyword(hint);
        if (keyword != null) {
            // Gives at most one entry, and an empty array when the keyword or its context is
            // missing.
            ContextInformation information = keyword.getContext();
            if (information != null) {
                return new ContextInformation[]{ information };
            }
        }
        return new ContextInformation[0];
    }

    /**
     * Test if the hint in the test that can be expanded
     * from the menu
     * @param hint
     * @return true if it can be expanded
     */
    public boolean testExpansion(String hint, int type) {
        // STATEMENT, PHRASE, WIDGET and the other types without their own case reach the default,
        // which accepts a name found among statements or functions. Every check matches the exact
        // key with no uppercasing.
        loadHelp();
        switch (type) {
            case OPTION:
                if (optionMap.containsKey(hint)) return true;
                break;
            case ATTRIBUTE:
                if (attributeMap.containsKey(hint)) return true;
                break;
            case FUNCTION:
                if (functionMap.containsKey(hint)) return true;
                break;
            case METHOD:
                if (methodMap.containsKey(hint)) return true;
                break;
            case SYSTEMHANDLE:
                if (systemhandleMap.containsKey(hint)) return true;
                break;
            case MODIFIER:
                if (modifierMap.containsKey(hint)) return true;
                break;
            case SYSTEMREFERENCE:
                if (systemReferenceMap.containsKey(hint)) return true;
                break;
            case RESERVEKEYWORD:
                if (reservekeyMap.containsKey(hint)) return true;
                break;
            default:
                if (statementMap.containsKey(hint)) return true;
                if (functionMap.containsKey(hint))  return true;
        }
        return false;
    }

    /**
     * Same as searchHelp(hint, true), so options are included.
     */
    public Set searchHelp(String hint) {
        return searchHelp(hint, true);
    }

    /**
     * Prefix search over options and the combined map. The TreeSet orders and removes duplicates
     * by the elements' own comparison, so one result set holds both option and keyword objects.
     */
    public Set searchHelp(String hint, boolean includeOption) {
        loadHelp();
        Set res = new TreeSet();
        String search = hint.toUpperCase();
        if (includeOption) {
            // The upper bound search plus the character after 'Z' keeps names that continue with
            // letters, digits or 'Z' but leaves out any that continue with a character above 'Z'.
            Collection optionMapValues = this.optionMap.subMap(search, search + (char) ('Z' + 1)).values();
            Iterator iterator = optionMapValues.iterator();
            while (iterator.hasNext()) {    
                Object languageOptionKeyword = iterator.next();
                // Null values can be present because fixOptionMap stores a null for "COL" when
                // there is no "COLUMN" entry.
                if (languageOptionKeyword != null) {    //maybe null
                    res.add(languageOptionKeyword);
                }
            }
        }
        // Example: hint "dis" searches from "DIS" up to, but not including, "DISk".
        Collection helpMapValues = this.helpMap.subMap(search, search + HelpManager.SEARCH_HIGH_POINT).values();
        Iterator iterator = helpMapValues.iterator();
        while (iterator.hasNext()) {    
            Object languageKeyword = iterator.next();
            if (languageKeyword != null) {  //maybe null
                res.add(languageKeyword);
			}
        }
        return res;
    }

    /**
     * Prefix search within one category; types that getMap does not resolve give an empty set
     * rather than null.
     */
    public Set<LanguageKeyword> searchHelp(String hint, int type) {
        loadHelp();
        Set<LanguageKeyword> res = new TreeSet<LanguageKeyword>();
        String search = hint.toUpperCase();
        SortedMap<String, LanguageKeyword> map = getMap(type);
        if (map != null) {
            // Example: "buf" covers "BUF" up to "BUF["; the category maps hold only plain names,
            // so no suffix is needed in the bound.
            Collection<LanguageKeyword> values = map.subMap(search, search + (char) ('Z' + 1)).values();
            Iterator<LanguageKeyword> iterator = values.iterator();
            while (iterator.hasNext()) {
                LanguageKeyword languageKw = iterator.next();
                if (languageKw != null) {
                    res.add(languageKw);
                }
            }
            return res;
        } else {
            return res;
        }
    }

    /**
     * Returns the category map for a type, or null. OPTION leaves sMap null and falls out with it,
     * while MODIFIER, RESERVEKEYWORD and unknown values return null through the default.
     */
    private SortedMap<String, LanguageKeyword> getMap(int type) {
        SortedMap<String, LanguageKeyword> sMap = null;
        switch (type) {
            case STATEMENT:
                sMap = statementMap;
                break;
            case OPTION:
                break;
            case ATTRIBUTE:
                sMap = attributeMap;
                break;
            case FUNCTION:
                sMap = functionMap;
                break;
            case DATATYPE:
                sMap = datatypeMap;
                break;
            case METHOD:
                sMap = methodMap;
                break;
            case OBJECTHANDLE:
                sMap = objecthandleMap;
                break;
            case PARAMETER:
                sMap = parameterMap;
                break;
            case PHRASE:
                sMap = phraseMap;
                break;
            case SYSTEMHANDLE:
                sMap = systemhandleMap;
                break;
            case WIDGET:
                sMap = widgetMap;
                break;
            case EVENT:
                sMap = eventMap;
                break;
            case PREPROCESSOR:
                sMap = preprocessorMap;
                break;
            case OPERATOR:
                sMap = operatorMap;
                break;
            case SYSTEMREFERENCE:
                sMap = systemReferenceMap;
                break;    
            default:
                return null;
        }
        return sMap;
    }

    /**
     * Looks up doc.zip in the help plug-in and caches its path as an IPath.
     */
    public IPath getHelpLocation() {
        if (helpLocation == null) {
            //check through the plugin list for the path
            File helpFile = CoreUtil.getPluginFile("com.daltelin.pdt.langref.help","doc.zip");
            if (helpFile != null) {
                this.helpLocation = new Path(helpFile.toString());
            }
        }
        return helpLocation;
    }

    /**
     * True once the doc.zip lookup has succeeded; a failed lookup is tried again on the next call.
     */
    public boolean isHelpInstalled() {
        IPath helpLocation = getHelpLocation();
        if (helpLocation == null)
            return false;
        return true;
    }


    /**
     * Expects help to be installed, because the location is used directly. If opening fails, the
     * field stays null and the next call tries again.
     */
    public ZipFile getHelpFile() {
        if (helpZipFile == null) {

            try {
                helpZipFile = new ZipFile(getHelpLocation().toOSString());
            } catch (IOException e) {
            }
        }
        return helpZipFile;
    }

    /**
     * Returns an open stream that the caller must close, or null when help is not installed or the
     * read fails. Example: "langref-x.html#top" is read from the entry "langref-x.html".
     */
    public InputStream getHelpStream(String helpFilename) {

        InputStream stream = null;
        if (isHelpInstalled()) {
            try {
                String substring = "";
                // Everything from "#" on is an anchor and not part of the zip entry name; a name
                // without "#" is used whole.
                substring = helpFilename.indexOf("#") > -1 ? helpFilename.substring(0, helpFilename.indexOf("#")) : helpFilename;
                stream = getHelpFile().getInputStream(getHelpFile().getEntry(substring));
            } catch (IOException e) {
            }
        } else {
            CorePdtUtil.console("Help file is not available.", "consoleDebugMsg");
        }
        return stream;
    }

    /**
     * Reads lines of the form "NAME|text" or "NAME|text|extra" into one category map and into
     * helpMap. Lines with any other number of parts are skipped, and split drops trailing empty
     * fields, so "NAME|text|" counts as two parts.
     */
    private void loadHelpFile(String name, Map<String, LanguageKeyword> keywordMap, int type) {
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            // The resource name is resolved relative to this class's package. Any exception,
            // including a missing resource, ends the load in silence and keeps the lines read so
            // far.
            stream = HelpManager.class.getResourceAsStream(name);
            reader = new BufferedReader(new InputStreamReader(stream));
            String line = reader.readLine();
            while (line != null) {
                String[] parts = line.split("\\|");
                if (parts.length > 1) {
                    // Replaces each pair of spaces once and trims, so "DEFINE  BUFFER " becomes
                    // "DEFINE BUFFER".
                    String keywordName = parts[0].replaceAll("  ", " ").trim();
                    if (keywordName != null && keywordName.length() > 0) { 
                        LanguageKeyword keyword = null;
                        if (parts.length == 2) {
                            keyword = new LanguageKeyword(keywordName, parts[1], null, type);
                        } else if (parts.length == 3) {
                            keyword = new LanguageKeyword(keywordName, parts[1], parts[2], type);
                        }

                        if (keyword != null) {
                            // Within one category, a later line with the same name replaces the
                            // earlier one.
                            keywordMap.put(keywordName, keyword);
                            if (keywordMap != reservekeyMap) {
                                // The first category to load a name keeps the plain key, so the
                                // order of the calls in loadHelp decides which entry getKeyword
                                // finds first. A name found in statements and then in object
                                // handles is stored as "X" and "Xa".
                                if (helpMap.containsKey(keywordName)) {   //added a repeat so add the suffix
                                    helpMap.put(keywordName + CATEGORY_PREFIX[type], keyword);
                                } else {
                                    helpMap.put(keywordName, keyword);
                                }
                            }
                        }

                    }
                }
                line = reader.readLine();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * helpMap is assigned before any file loads, so the getKeyword calls made while option files
     * load see a non-null map and return without starting a second load.
     */
    private void loadHelp() {
        if (helpMap == null) {
            helpMap = new TreeMap<String, LanguageKeyword>();
            loadHelpFile("statement.txt", statementMap, STATEMENT);
            loadHelpFile("function.txt", functionMap, FUNCTION);
            loadHelpFile("phrase.txt", phraseMap, PHRASE);
            loadHelpFile("attribute.txt", attributeMap, ATTRIBUTE);
            loadHelpFile("method.txt", methodMap, METHOD);
            loadHelpFile("widget.txt", widgetMap, WIDGET);
            loadHelpFile("systemhandle.txt", systemhandleMap, SYSTEMHANDLE);
            loadHelpFile("systemreference.txt", systemReferenceMap, SYSTEMREFERENCE);
            loadHelpFile("objecthandle.txt", objecthandleMap, OBJECTHANDLE);
            loadHelpFile("parameter.txt", parameterMap, PARAMETER);
            loadHelpFile("datatype.txt", datatypeMap, DATATYPE);
            loadHelpFile("event.txt", eventMap, EVENT);
            loadHelpFile("preprocessor.txt", preprocessorMap, PREPROCESSOR);
            loadHelpFile("operator.txt", operatorMap, OPERATOR);
            loadHelpFile("reservekey.txt", reservekeyMap, RESERVEKEYWORD); // not added to helpMap
            loadOptionFile("option.txt", optionMap); //call this last to match up the other book
            loadOptionFile("modifier.txt", modifierMap); //call this last to match up the other book
            fixOptionMap();
        }
    }

    /*
     * If there is no COL option, COL falls back to the COLUMN entry
     */
    private void fixOptionMap() {
        // Stores the "COLUMN" entry under "COL" when "COL" is missing, or null when "COLUMN" is
        // missing too.
        LanguageOptionKeyword colOption = optionMap.get("COL");
        LanguageOptionKeyword columnOption = optionMap.get("COLUMN");
        if (colOption == null) {
            optionMap.put("COL", columnOption);
            colOption = columnOption;
        }
        LanguageOptionKeyword columnsOption = optionMap.get("COLUMNS");
       
    }
    /*
     * Loads the options from the given book
     */
    private void loadOptionFile(String fileName, Map<String, LanguageOptionKeyword> optionMap) {
        // Each line reads "OPTION|keyword|description|keyword|description…". Each keyword is
        // resolved as a statement, then as a phrase, then through helpMap; a keyword that resolves
        // must be followed by its description.
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            stream = HelpManager.class.getResourceAsStream(fileName);
            reader = new BufferedReader(new InputStreamReader(stream));
            String line = reader.readLine();
            while (line != null) {
                String[] optionEntries = line.split("\\|");

                //At minimum, we should have an option name, a language feature from first book, and an applies to, separated with |
                if (optionEntries.length >= 3) {
                    //add the options name to the map
                    String key = optionEntries[0];
                    // The option key is stored as read, without trimming or uppercasing.
                    LanguageOptionKeyword option = new LanguageOptionKeyword(key);

                    //go over each keyword entry which includes one keyword, applies to and applies to descrition
                    for (int i = 1; i < optionEntries.length; i++) {
                        //potential entry for statements()
                        String keywordName = optionEntries[i].replaceAll("  ", " ").trim();

                        // Statements and phrases come first because their maps hold plain names,
                        // while helpMap may hold the same name only under a suffix.
                        LanguageKeyword kw = getKeyword(keywordName, STATEMENT);

                        if (kw == null) {
                            //potential entry for phrase
                            kw = getKeyword(keywordName, PHRASE);
                        }

                        if (kw == null) {
                            //potential entry for any other keyword
                            kw = getKeyword(keywordName);
                        }

                        OptionAppliesToKeyword appliesto = null;
                        if (kw != null) {
                            appliesto = new OptionAppliesToKeyword(kw, optionEntries[i + 1], option);
                            option.addAppliesTo(appliesto);
                        }
                        // Steps over the description, including when the keyword was not found, so
                        // the names and descriptions stay in pairs.
                        i++; // past the description
                    }
                    // An option is stored even when none of its keywords resolved; a later line
                    // with the same name replaces it.
                    optionMap.put(key, option);
                }
                line = reader.readLine();
            }
            reader.close();
            stream.close();

        } catch (Exception e) {
            // Unlike loadHelpFile, failures here are logged, and the options loaded before the
            // failure are kept.
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Uppercases the name before checking it, unlike getKeyword and testExpansion.
     */
    public boolean isReservedKeyword(String name) {
        loadHelp();

        if (name != null) {
            name = name.toUpperCase();
            return reservekeyMap.containsKey(name);
        }

        return false;
    }

    /**
     * True when the uppercased name is a function or an option key, including "COL" added by
     * fixOptionMap.
     */
    public boolean isFunctionOrOption(String name) {

        loadHelp();

        if (name != null) {
            name = name.toUpperCase();
            return functionMap.containsKey(name) || optionMap.containsKey(name);
        }

        return false;
    }

    /**
     * True when the uppercased name is a method or an attribute.
     */
    public boolean isBuiltInAttributeOrMethod(String name) {

        loadHelp();

        if (name != null) {
            name = name.toUpperCase();
            return methodMap.containsKey(name) || attributeMap.containsKey(name);
        }

        return false;
    }

    /**
     * True when the uppercased name is an event in the event book.
     */
    public boolean isEventName(String name) {
        loadHelp();

        if (name != null) {
            name = name.toUpperCase();
            return eventMap.containsKey(name);
        }

        return false;
    }


}
