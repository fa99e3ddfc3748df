/*
 * Decodes the text signature block of an r-code file into a main procedure plus internal
 * procedures, functions, temp-tables and datasets. read loads the raw bytes and parses a UTF-8
 * preamble for its size, the element count, the code page and the signature block version. It then
 * decodes the rest in that code page into m_buffer. Parsing walks m_buffer with the inherited
 * getString, findChar and anyParams helpers, which share the cursor m_bufPos, so each parse method
 * must take its tokens in exactly the stored order. getMainSignature always runs first, and
 * m_buffer is dropped once every element has been read.
 */
package com.daltelin.core.reflect.v11;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.reflect.DatasetParameter;
import com.daltelin.core.reflect.DatasetParameterLink;
import com.daltelin.core.reflect.DatasetParameterTable;
import com.daltelin.core.reflect.InternalProcedure;
import com.daltelin.core.reflect.ProcedureParameter;
import com.daltelin.core.reflect.ProcedureTempTable;
import com.daltelin.core.reflect.ProcedureTempTableField;
import com.daltelin.core.reflect.RCodeObject;
import com.daltelin.core.reflect.RCodeReadException;
import com.daltelin.core.reflect.RCodeUtils;
import com.daltelin.core.reflect.SignatureBlock;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.MalformedInputException;

public class SignatureBlockV11 extends SignatureBlock
{

    /**
     * Set by read from the first four preamble characters, then used as the byte offset in the
     * block at which the signature text starts.
     */
    public int preambleSize; // size of the preamble preceding the signature

    public SignatureBlockV11(RCodeObject object)
    {
        super(object);
    }

    @Override
    public void read(BufferedRandomAccessFile rfile, long signature_position,
            int signature_size) throws IOException, RCodeReadException
    {

        // The whole block, at the size declared by the header, goes into b; both the preamble and
        // the signature text are later decoded from this one array.
        rfile.seek(signature_position);
        byte[] b = new byte[signature_size];
        rfile.read(b);
        // The preamble is always decoded as UTF-8, since the block's own code page is only named
        // inside the preamble.
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(b), "UTF8");
        try
        {
            char[] hexLen = new char[4];
            reader.read(hexLen); // preamble size
            this.preambleSize = RCodeUtils.asciiHexToInt(hexLen);
            reader.read(hexLen); // element count
            this.signatureElements = RCodeUtils.asciiHexToInt(hexLen);
            // A count of zero means not even the MAIN entry is present, so nothing can be parsed.
            if (this.signatureElements == 0)
            {
                throw (new RCodeReadException(
                        "rfile does not contain any procedure prototye information, "
                                + "(maybe min-size was used?)"));
            }

            // The count includes MAIN, which getMainSignature consumes separately; what remains is
            // the number of entries getInternalSignatures loops over, e.g. 4 becomes 3.
            this.signatureElements--;
            // This token may carry a four-digit block-version prefix ahead of the real code page
            // name; the two are split apart below.
            String fakeCodePage = RCodeUtils.getString(reader); // code page
            // Its value is discarded; only the complete size read next is checked.
            reader.read(hexLen); // Start byte size of signatureBlock
            reader.read(hexLen); // Complete size of signatureBlock
            this.signature_size = RCodeUtils.asciiHexToInt(hexLen);

            // The size stored inside the block must agree with the size passed in from the file
            // header, otherwise read stops before any signature text is decoded.
            if (this.signature_size != signature_size)
            {
                throw (new RCodeReadException(
                        "Signature size does not match header signature size"));
            }
            // Close the reader.
            reader.close();

            // A prefix from 0001 to 0005 sets signatureBlockVersion and is stripped, so 0005UTF-8
            // gives version 5 and code page UTF-8. Any other string, or one of four characters or
            // fewer, is taken whole as the code page and leaves signatureBlockVersion unchanged.
            if (fakeCodePage.length() > 4)
            {
                if (fakeCodePage.startsWith("0001"))
                {
                    this.signatureBlockVersion = 1;
                    this.codePage = fakeCodePage.substring(4);
                }
                else if (fakeCodePage.startsWith("0002"))
                {
                    this.signatureBlockVersion = 2;
                    this.codePage = fakeCodePage.substring(4);
                }
                else if (fakeCodePage.startsWith("0003"))
                {
                    this.signatureBlockVersion = 3;
                    this.codePage = fakeCodePage.substring(4);
                }
                else if (fakeCodePage.startsWith("0004"))
                {
                    this.signatureBlockVersion = 4;
                    this.codePage = fakeCodePage.substring(4);
                }
                else if (fakeCodePage.startsWith("0005"))
                {
                    this.signatureBlockVersion = 5;
                    this.codePage = fakeCodePage.substring(4);
                }
                else
                {
                    this.codePage = fakeCodePage;
                }
            }
            else
            {
                this.codePage = fakeCodePage;
            }

            // Maps the r-code code page name to the Java charset name that the second reader
            // needs.
            String jcodePage = super.lookupJavaCodePage(this.codePage);

            // Read the signature. Use the read so that it returns the correct
            // space.
            int signature_offset = 0;
            int signature_length = 0;

            // preambleSize serves as a byte offset into b, so the text runs from there to the
            // declared size: a size of 500 with a preamble of 40 leaves 460 bytes to decode.
            signature_offset = this.preambleSize;
            signature_length = this.signature_size - signature_offset;

            if (signature_length < 0)
            {
                throw (new RCodeReadException("Negative signature lenght"));
            }

            // Only the signature part of b is wrapped, so the preamble bytes never reach the
            // second decoder.
            InputStream stream = new ByteArrayInputStream(b, signature_offset,
                    signature_length);
            try
            {
                reader = new InputStreamReader(stream, jcodePage);
            }
            catch (UnsupportedEncodingException e)
            {
                // If Java has no such charset, the platform default charset is used and the read
                // does not fail.
                reader = new InputStreamReader(stream);
            }
            // Sized to the byte count of the signature text; any slots the read leaves unfilled
            // keep the zero char value.
            this.m_buffer = new char[signature_length];
            try
            {
                reader.read(this.m_buffer);
            }
            catch (MalformedInputException e)
            {
                // malformed input is ignored
            }
        }
        catch (IOException e)
        {
            // Decoding errors reach the caller as RCodeReadException, with the I/O exception as
            // its cause.
            throw new RCodeReadException(e);
        }
        finally
        {
            // Closes whichever reader is current: the UTF-8 preamble reader if the failure came
            // early, otherwise the code-page reader over the signature text.
            if (reader != null)
                reader.close();
        }

        // Parsing needs m_buffer to be filled, and MAIN must be read first because it sits at the
        // start of the text.
        this.mainProcedure = this.getMainSignature();
        // Skipped when MAIN is the only entry, that is when the preamble count was 1.
        if (this.signatureElements > 0)
        {
            this.getInternalSignatures(); // Read procedures info
        }
        // Every parse helper reads from m_buffer, so all parsing has to be finished before this
        // point.
        this.m_buffer = null; // Throw away this.m_buffer
    }

    /**
     * Reads one TTAB entry in stored order: the name, then the access code, namespace, XML node
     * name and flags as the version requires, then the index token and each field. Which tokens
     * exist depends on signatureBlockVersion, so a wrong version puts every later token into the
     * wrong attribute.
     */
    private void parseTempTable(ProcedureTempTable tempTable)
            throws RCodeReadException
    {
        String name = getString(null);
        tempTable.setName(this.namePool.lookup(name));

        // Version 5 stores the access modifier as a single power-of-two code; any other token,
        // such as a combined 9, leaves the access type unset.
        if (this.signatureBlockVersion == 5)
        {
            String accessType = getString(null);
            if ("1".equals(accessType))
            {
                tempTable.setAccessType("PUBLIC");
            }
            else if ("2".equals(accessType))
            {
                tempTable.setAccessType("PRIVATE");
            }
            else if ("4".equals(accessType))
            {
                tempTable.setAccessType("PROTECTED");
            }
            else if ("8".equals(accessType))
            {
                tempTable.setAccessType("STATIC");
            }
            else if ("16".equals(accessType))
            {
                tempTable.setAccessType("ABSTRACT");
            }
            else if ("32".equals(accessType))
            {
                tempTable.setAccessType("FINAL");
            }
            else if ("64".equals(accessType))
            {
                tempTable.setAccessType("OVERRIDE");
            }
        }

        if (this.signatureBlockVersion > 0)
        {
            String namespace = getString(null);
            // 0 stands for the default, empty namespace and 1 for no namespace, which is stored as
            // null; any other token is the namespace URI itself.
            if ("0".equals(namespace))
            {
                tempTable.setNamespace("");
            }
            else if ("1".equals(namespace))
            {
                tempTable.setNamespace(null);
            }
            else
            {
                tempTable.setNamespace(this.namePool.lookup(namespace));
            }
        }
        if (this.signatureBlockVersion >= 3)
        {
            String xmlNodeName = getString(null);
            // The token 1 marks an absent XML node name, and the table's node name is then left as
            // it was.
            if (!"1".equals(xmlNodeName))
            {
                tempTable.setXMLNodeName(xmlNodeName);
            }
        }

        // Version 5 packs both flags into one token, so 1 means reference-only and 2 means a
        // before-table, never both at once; older versions use two separate tokens.
        if (this.signatureBlockVersion == 5)
        {
            String flag = getString(null);
            if ("1".equals(flag))
            {
                tempTable.setReferenceOnly(true);
            }
            else
            {
                tempTable.setReferenceOnly(false);
            }

            if ("2".equals(flag))
            {
                tempTable.setBeforeTableName("YES");
            }
            else
            {
                tempTable.setBeforeTableName("NO");
            }
        }
        else
        {
            String flags = getString(null);
            if (flags.equalsIgnoreCase("1"))
            {
                tempTable.setReferenceOnly(true);
            }
            else
            {
                tempTable.setReferenceOnly(false);
            }

            String beforeTable = getString(null);
            tempTable.setBeforeTableName("1".equals(beforeTable) ? "YES" : "NO");
        }

        // The index token must be read before the fields even though its content is discarded; the
        // return value is ignored.
        parseTempTableIndex(tempTable);

        // Each call reads one field and reports whether another follows, so a table with two
        // fields takes two calls.
        while (parseTempTableField(tempTable))
        {

        }
    }

    /*
     * TODO Handle indexes
     */
    private boolean parseTempTableIndex(ProcedureTempTable tempTable)
    {
        // Reads the index section up to the next space and discards it; parseTempTable never uses
        // the returned false.
        getString(" ");
        return false;
    }

    /**
     * Reads one field's name, type, extent, user order and XML mapping, then the XML node name,
     * initial value and display format as the version requires. Returns whether findChar found a
     * comma that starts another field.
     */
    private boolean parseTempTableField(ProcedureTempTable tempTable)
            throws RCodeReadException
    {
        // if more than one field, seperated by commas, eg temp-table t1
        // (field1,field2)
        ProcedureTempTableField field = new ProcedureTempTableField();
        String name = getString(null);
        field.name = this.namePool.lookup(name);
        String type = getString(null);

        // A numeric type token is replaced by the data type name for that ID when one is known; a
        // non-numeric token, such as a class name, is kept as read.
        int typeId = 0;
        try
        {
            typeId = Integer.parseInt(type);
            IDataType dataTypeFromID = DataTypes.getDataTypeFromID(typeId);
            if (dataTypeFromID != null)
            {
                type = dataTypeFromID.getDataTypeName();
            }
        }
        catch (NumberFormatException ex)
        {

        }
        field.dataType = type;
        // The field is added before its remaining attributes are read; the assignments below still
        // reach it because the same object is updated.
        tempTable.addField(field);

        // The comma check is made here, right after the type, but its result is returned only
        // after all remaining attributes of this field are read.
        boolean moreFields = findChar(',');

        String ext = getString(null);
        try
        {
            // Extent, user order and XML mapping must all be integers; a non-numeric token ends
            // the whole read with RCodeReadException.
            int extent = Integer.parseInt(ext);
            field.extent = extent;
        }
        catch (NumberFormatException ex)
        {
            throw new RCodeReadException(ex);
        }

        String userOrder = getString(null);
        try
        {
            int order = Integer.parseInt(userOrder);
            field.userOrder = order;
        }
        catch (NumberFormatException ex)
        {
            throw new RCodeReadException(ex);
        }

        String xmlmapping = getString(null);
        try
        {
            int mapping = Integer.parseInt(xmlmapping);
            field.xmlMapping = mapping;
        }
        catch (NumberFormatException ex)
        {
            throw new RCodeReadException(ex);
        }

        if (this.signatureBlockVersion >= 3)
        {
            String xmlNodeName = getString(null);
            if (!"1".equals(xmlNodeName))
            {
                field.setXMLNodeName(xmlNodeName);
            }
        }

        if (this.signatureBlockVersion == 5)
        {
            String intialValue = getString(null);
            // The field still stores the token 0 itself as its initial value, not the text between
            // the tildes.
            if ("0".equals(intialValue))
            {
                // eg "Initial Value = ~"", so need to move beyond the tilde for
                // next
                // getString coll
                getString("~");
                this.m_bufPos++; // move past the ~
            }
            field.initialValue = intialValue;
        }
        else
        {
            // Older versions store the initial value as a plain token without the tilde rule.
            String intialValue = getString(null);
            field.initialValue = intialValue;
        }

        if (this.signatureBlockVersion == 5)
        {
            // Display format exists only in version 5 and follows the same tilde rule as the
            // initial value; earlier versions leave displayFormat unset.
            String displayFormat = getString(null);
            if ("0".equals(displayFormat))
            {
                // eg "Display Format = ~"", so need to move beyond the tilde for
                // next
                // getString coll
                getString("~");
                this.m_bufPos++; // move past the ~
            }
            field.displayFormat = displayFormat;
        }

        return moreFields;

    }

    @Override
    public void print()
    {
        super.print();
        // Adds the preamble size after the base class output.
        System.out.println("preamble size : " + this.preambleSize + "\n\n");
    }

    /**
     * Reads the entries after MAIN, calls the matching parser for each kind token and collects
     * procedures, functions and temp-tables into the inherited lists. When nothing throws, the
     * returned count equals signatureElements, and read ignores it.
     */
    private int getInternalSignatures() throws RCodeReadException
    {
        int ix = 0;
        String kind = null;

        for (ix = 0; ix < this.signatureElements; ix++)
        {
            kind = getString(null);

            // Kinds other than these four use up only their kind token.
            if ("PROC".equals(kind))
            {
                InternalProcedure procedure = new InternalProcedure();
                procedure.kind = InternalProcedure.PROCEDURE_KIND.PROCEDURE;
                parseProcedureSignature(procedure);
                this.procedures.add(procedure);
            }
            else if ("FUNC".equals(kind))
            {
                InternalProcedure function = new InternalProcedure();
                function.kind = InternalProcedure.PROCEDURE_KIND.FUNCTION;
                parseProcedureSignature(function);
                this.functions.add(function);
            }
            else if ("TTAB".equals(kind))
            {
                ProcedureTempTable tempTable = new ProcedureTempTable();
                parseTempTable(tempTable);
                this.tempTables.add(tempTable);
            }
            else if ("DSET".equals(kind))
            {
                DatasetParameter dsParam = new DatasetParameter();
                parseDatasetParameter(dsParam);
                // not sure what to do with datasets yet
            }

        }
        return ix;
    }

    /**
     * Reads one DSET entry: the name, access code, namespace, XML node name and reference-only
     * flag as the version requires, then the buffer names and the data-relations with their field
     * pairs. Returns the filled dsParam. The dataset name is stored as read, without
     * namePool.lookup, unlike the link names.
     */
    private DatasetParameter parseDatasetParameter(DatasetParameter dsParam)
            throws RCodeReadException
    {

        String next = null;
        String name = getString(null);
        dsParam.name = name;

        if (this.signatureBlockVersion == 5)
        {
            String accessType = getString(null);
            if ("1".equals(accessType))
            {
                dsParam.accessModifier = "PUBLIC";
            }
            else if ("2".equals(accessType))
            {
                dsParam.accessModifier = "PRIVATE";
            }
            else if ("4".equals(accessType))
            {
                dsParam.accessModifier = "PROTECTED";
            }
            else if ("8".equals(accessType))
            {
                dsParam.accessModifier = "STATIC";
            }
            else if ("16".equals(accessType))
            {
                dsParam.accessModifier = "ABSTRACT";
            }
            else if ("32".equals(accessType))
            {
                dsParam.accessModifier = "FINAL";
            }
            else if ("64".equals(accessType))
            {
                dsParam.accessModifier = "OVERRIDE";
            }
        }

        if (this.signatureBlockVersion > 0)
        {
            next = getString(null);
            if ("0".equals(next))
            {
                dsParam.namespaceURI = "";// default namespace
            }
            else if ("1".equals(next))
            {
                dsParam.namespaceURI = null;// no-namespace
            }
            else
            {
                dsParam.namespaceURI = this.namePool.lookup(next);
            }

        }

        if (this.signatureBlockVersion >= 3)
        {
            next = getString(null);
            if (!"1".equals(next))
            {
                dsParam.xmlNodeName = next;
            }
        }

        if (this.signatureBlockVersion == 5)
        {
            // Only the token 1 sets the flag; any other token leaves it unset.
            String flag = getString(null);
            if ("1".equals(flag))
            {
                dsParam.flag = "REFERENCE-ONLY";
            }
        }

        int numOfBuffers = 0;
        // A non-numeric buffer count counts as zero buffers, and the next token is then read as
        // the relation count.
        try
        {
            numOfBuffers = Integer.parseInt(getString(null));
        }
        catch (NumberFormatException ex)
        {
        }

        for (int i = 0; i < numOfBuffers; i++)
        {
            next = getString(null);
            DatasetParameterTable dsTable = new DatasetParameterTable();
            dsTable.name = next;
            dsParam.addTable(dsTable);
        }

        // then loop through each reltion
        next = getString(null);
        // The relation count and each link token are checked so that a dataset that ends early is
        // reported, not parsed as numbers or names.
        isValidStringForDataSet(next);

        int linkCount = 0;

        try
        {
            linkCount = Integer.parseInt(next);
        }
        catch (NumberFormatException ex2)
        {
            throw new RCodeReadException(ex2);
        }

        // Each relation is a name, a numeric flag, the parent and child buffers, a pair count and
        // that many parent/child field names. For example rel 0 tt1 tt2 1 id parentId gives one
        // link joining tt1.id to tt2.parentId.
        for (int i = 0; i < linkCount; i++)
        {

            next = getString(null);
            isValidStringForDataSet(next);

            DatasetParameterLink link = new DatasetParameterLink();

            link.name = this.namePool.lookup(next);

            next = getString(null);
            isValidStringForDataSet(next);
            int flag = 0;

            try
            {
                flag = Integer.parseInt(next);
            }
            catch (NumberFormatException ex2)
            {
                throw new RCodeReadException(ex2);
            }

            link.flag = flag;

            next = getString(null);
            isValidStringForDataSet(next);
            link.parentName = this.namePool.lookup(next);

            next = getString(null);
            isValidStringForDataSet(next);
            link.childName = this.namePool.lookup(next);

            next = getString(null);
            int fieldPairCount = 0;
            try
            {
                fieldPairCount = Integer.parseInt(next);
            }
            catch (NumberFormatException ex2)
            {
                throw new RCodeReadException(ex2);
            }

            for (int j = 0; j < fieldPairCount; j++)
            {
                next = getString(null);
                isValidStringForDataSet(next);
                link.addParentField(next);

                next = getString(null);
                isValidStringForDataSet(next);
                link.addChildField(next);
            }
            dsParam.addLink(link);

        }

        return dsParam;
    }

    /**
     * A null token, or one ending in *, means the dataset ended before the relation data expected
     * here, so the read stops with an error.
     */
    private void isValidStringForDataSet(String next) throws RCodeReadException
    {
        if (next == null)
        {
            throw new RCodeReadException(
                    "Found end of dataset while reading dataset link.");
        }
        if (next.endsWith("*"))
        {
            throw new RCodeReadException(
                    "Found end of dataset while reading dataset link.");
        }
    }

    /**
     * Read a procedure/functions's parameter information from the Signature
     * Block. These are in the format MODE,NAME,TYPE,OPTION
     * 
     * @param procedure
     *            the procedure the parameter is added to
     * @return boolean, true if there are more parameters.
     * @throws RCodeReadException
     *             if the extent is not a number
     */
    @Override
    protected boolean getParameter(InternalProcedure procedure)
            throws RCodeReadException
    {
        int size = 0;
        String mode = null;
        String name = null;
        String type = null;
        String option = null;
        boolean moreParams = false;

        mode = getString(null);
        ProcedureParameter param = null;

        // Mode codes 1 to 4 become their keyword; any other code is kept as the raw token.
        if ("1".equals(mode))
        {
            mode = "INPUT";
        }
        else if ("2".equals(mode))
        {
            mode = "OUTPUT";
        }
        else if ("3".equals(mode))
        {
            mode = "INPUT-OUTPUT";
        }
        else if ("4".equals(mode))
        {
            mode = "BUFFER";
        }
        name = getString(null);

        // Checked right after the name, before the type and option are read, in the same way as in
        // parseTempTableField.
        moreParams = findChar(',');

        type = getString(null);
        try
        {
            // A numeric type ID with a known data type becomes the type name; otherwise the token,
            // for example a class name, is kept.
            IDataType dataTypeFromID = DataTypes.getDataTypeFromID(Integer.parseInt(type));
            if (dataTypeFromID != null)
            {
                type = dataTypeFromID.getDataTypeName();
            }
        }
        catch (NumberFormatException ex)
        {
            // do nothing
        }

        option = getString(null);

        try
        {
            // A missing option leaves extent 0 and isExtent false; an option of 3 gives extent 3
            // with isExtent true.
            if (option != null)
                size = Integer.parseInt(option);
        }
        catch (NumberFormatException ex)
        {
            throw new RCodeReadException(ex);
        }

        param = new ProcedureParameter();
        param.name = this.namePool.lookup(name);
        param.extent = size;
        param.isExtent = size > 0;

        param.type = this.namePool.lookup(type);
        param.mode = this.namePool.lookup(mode);
        param.option = this.namePool.lookup(option);
        // A type that DataTypes does not know by name is taken to be a class type.
        if (DataTypes.getDataType(param.type) == null)
        {
            param.classDataType = true;
        }
        procedure.addParameter(param);
        return moreParams;
    }

    /**
     * Parse out the procedure definition from the signature block. The
     * procedure or function name, access modifier and return type are read,
     * followed by its parameters.
     * 
     * @param method
     *            The procedure entry.
     * @throws RCodeReadException
     */
    @Override
    protected void parseProcedureSignature(InternalProcedure method)
            throws RCodeReadException
    {
        String name = null;
        String retType = null;

        // The first token ends at a comma and holds the name and the access code, split at the
        // last space, so myProc 1 gives myProc and 1; the token must contain a space.
        name = getString(",");

        int lastSpace = name.lastIndexOf(" ");
        String accessType = name.substring(lastSpace + 1);
        name = name.substring(0, lastSpace);

        // Version 5 uses power-of-two access codes from 1 to 64, while older versions use 0, 1 and
        // 2 for PUBLIC, PRIVATE and PROTECTED. An unmatched code leaves accessModifier unset.
        if (this.signatureBlockVersion == 5)
        {
            if ("1".equals(accessType))
            {
                method.accessModifier = "PUBLIC";
            }
            else if ("2".equals(accessType))
            {
                method.accessModifier = "PRIVATE";
            }
            else if ("4".equals(accessType))
            {
                method.accessModifier = "PROTECTED";
            }
            else if ("8".equals(accessType))
            {
                method.accessModifier = "STATIC";
            }
            else if ("16".equals(accessType))
            {
                method.accessModifier = "ABSTRACT";
            }
            else if ("32".equals(accessType))
            {
                method.accessModifier = "FINAL";
            }
            else if ("64".equals(accessType))
            {
                method.accessModifier = "OVERRIDE";
            }
        }
        else
        {
            if ("0".equals(accessType))
            {
                method.accessModifier = "PUBLIC";
            }
            else if ("1".equals(accessType))
            {
                method.accessModifier = "PRIVATE";
            }
            else if ("2".equals(accessType))
            {
                method.accessModifier = "PROTECTED";
            }

        }
        retType = getString(null);

        int retTypeId = 0;
        try
        {
            // A non-numeric return type keeps retTypeId at 0.
            retTypeId = Integer.parseInt(retType);
        }
        catch (NumberFormatException e)
        {
            // not a type...
        }

        if (InternalProcedure.PROCEDURE_KIND.FUNCTION.equals(method.kind))
        {
            IDataType methodDataType = DataTypes.getDataTypeFromID(retTypeId);
            // When no type matches the ID, the type is built from the raw return type text, as for
            // a class name.
            if (methodDataType == null)
            {
                methodDataType = DataTypes.createDataType(retType);
            }
            method.returnType = methodDataType;
            // need to check if this is an extent, trailing space
            if (' ' == this.m_buffer[this.m_bufPos - 1])
            {
                // Reached only when the character just before the cursor is a space, meaning the
                // return type token ended on a space; the token read here is the extent.
                String extent = this.getString(null);
                try
                {
                    if (extent != null)
                        method.extent = Integer.parseInt(extent);
                }
                catch (NumberFormatException ex)
                {
                    throw new RCodeReadException(ex);
                }
            }
        }
        else if ((retType != null) && (retType.length() > 0))
        {
            // Procedures may not declare a return type; MAIN gets its own message, which is why
            // isMain is set before parsing.
            if (method.isMain)
            {
                throw new RCodeReadException(
                        "Main block has a return type which is not legal."
                                + "  This usually indicates a problem with the"
                                + " r-code signature block format or the name"
                                + " of the file contains unexpected characters.");
            }
            throw new RCodeReadException(
                    "Found a procedure with a return type which is not legal."
                            + "  This usually indicates a problem with the"
                            + " r-code signature block format or the name of"
                            + " the file contains unexpected characters.");
        }
        else
        {
            // blank return types
            method.returnType = null;
        }

        // check for list of parameters
        if (anyParams())
        {
            // Runs only when anyParams reports a parameter list, and repeats until getParameter
            // finds no further comma.
            while (getParameter(method))
            {
            }
        }

        // The name is assigned only after the whole signature parses, so a failed parse leaves
        // method.name unset.
        method.name = name;
    }

    /**
     * The main block is just a procedure, but called something else. Call
     * parseProcedureSignature so long as its called MAIN! Once this is done,
     * create the MAIN block here and return it to the caller.
     * 
     * @return The Main procedure's entry.
     * @exception RCodeReadException
     *                if the main signature is not found
     */
    @Override

    protected InternalProcedure getMainSignature() throws RCodeReadException
    {
        String type = null;
        InternalProcedure main = new InternalProcedure();
        // mainProcedure already refers to this entry while its signature is parsed; read later
        // assigns the same object again from the return value.
        this.mainProcedure = main;
        main.isMain = true;

        type = getString(null);
        // The text must open with the MAIN kind token; anything else means it cannot be parsed
        // from the start.
        if (!"MAIN".equals(type))
        {
            throw new RCodeReadException("Main signature not found.");
        }

        parseProcedureSignature(main);
        return main;
    }
}
