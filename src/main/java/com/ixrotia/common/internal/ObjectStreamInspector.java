/*
 * Walks a Java serialization stream without creating any of its objects and returns the value of
 * the first field, in stream order, whose name equals listenFor, or null if none does.
 * getSpecialValue skips the four header bytes and reads top-level content until an EOFException,
 * raised either by the stream's end or by readClassdata once the field is found. Class descriptors
 * are parsed into ClassDesc trees. Every new string, descriptor, class, array and object gets the
 * next handle, so later back-references and object field layouts can be followed. Tag bytes that
 * do not start content travel up as ByteUp.
 */
package com.ixrotia.common.internal;

import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

//walks a Java serialization stream looking for the value of a named field
public class ObjectStreamInspector {
	private static final LogWrapper LOG = new LogWrapper(
			ObjectStreamInspector.class, "com.ixrotia.common.internal");

	private DataInputStream in;

	private String listenFor;

	private Object value;

	/**
	 * Maps each assigned handle number to what was read for it: the string itself, or the class
	 * descriptor for descriptors, classes, arrays and objects.
	 */
	private HashMap handles;

	private int handle;

	/**
	 * Superclass descriptor of the most recent proxy class. readProxyClassDescInfo sets it, and it
	 * is copied into the proxy's descriptor right after.
	 */
	private ClassDesc proxySuperDesc;

	public ObjectStreamInspector(InputStream in, String listenFor)
			throws IOException {
		super();
		this.value = null; //<-- this value will be set if we get the target
		this.handles = new HashMap();
		this.handle = 0x7e0000;
		this.in = new DataInputStream(in);
		this.listenFor = listenFor;
	}

	public Object getSpecialValue() throws IOException {
		readStream();
		return value;
	}

	private void readStream() throws IOException {
		in.readShort(); //skip the magic short
		in.readShort(); //throw away the version short
		try {
			readContents();
		} catch (ByteUp e) {
			// A tag byte at the top level that is neither an object nor block data is reported as
			// corruption, including an end-of-block marker.
			throw new StreamCorruptedException(String.valueOf((char) e.byteValue));
		} catch (EOFException e) {
			//we'll hit this at the end of the stream or once the target was found.
		}
	}

	private Integer getNextHandle() {
		return new Integer(handle++);
	}

	private void readContents() throws IOException, ByteUp {
		while (true)
			readContent(in.readByte());
	}

	/**
	 * Same loop as readContents(), except the caller has already read the first byte. It ends only
	 * through an exception, normally the ByteUp that an end-of-block byte raises.
	 */
	private void readContents(byte b) throws IOException, ByteUp {
		boolean top = true;
		while (true) {
			if (top)
				readContent(b);
			else
				readContent(in.readByte());
			top = false;
		}
	}

	/**
	 * Returns what the read produced, which is a string, descriptor, element array, block bytes or
	 * back-referenced entry, or null for objects, nulls and resets. Any other byte is thrown as
	 * ByteUp rather than as an IOException, so IOException handlers along the path never catch it.
	 */
	private Object readContent(byte b) throws IOException, ByteUp {
		if (isObject(b))
			return readObject(b);
		if (isBlockdata(b))
			return readBlockdata(b);
		throw new ByteUp(b);
	}

	private boolean isObject(byte b) {
		switch (b) {
		case TC_NULL:
		case TC_REFERENCE:
		case TC_CLASSDESC:
		case TC_OBJECT:
		case TC_STRING:
		case TC_LONGSTRING:
		case TC_ARRAY:
		case TC_CLASS:
		case TC_RESET:
		case TC_PROXYCLASSDESC:
		case TC_EXCEPTION:

			return true;

		default:
			return false;
		}
	}

	private Object readObject(byte b) throws IOException {
		switch (b) {
		case TC_NULL:
			return readNullReference();
		case TC_REFERENCE:
			return readPrevObject();
		case TC_OBJECT:
			return readNewObject();
		case TC_ARRAY:
			return readNewArray();
		case TC_STRING:
		case TC_LONGSTRING:
			return readNewString(b);
		case TC_CLASS:
			return readNewClass();
		case TC_CLASSDESC:
		case TC_PROXYCLASSDESC:
			return readNewClassDesc(b);
		case TC_RESET:
			// A reset forgets all earlier handles and restarts numbering from the same start value
			// the constructor uses.
			handles.clear();
			handle = 0x7e0000;
			return null;
		case TC_EXCEPTION:
			return readException();
		default:
			throw new StreamCorruptedException(Integer.toString(b, 16));
		}
	}

	private Object readException() throws IOException {
		return null;
	}

	private ClassDesc readNewClass() throws IOException {
		ClassDesc o = readClassDesc();
		handles.put(getNextHandle(), o);
		return o;
	}

	private ClassDesc readClassDesc() throws IOException {
		byte b = in.readByte();
		switch (b) {
		case TC_NULL:
			return (ClassDesc) readNullReference();
		case TC_REFERENCE:
			return (ClassDesc) readPrevObject();
		case TC_CLASSDESC:
		case TC_PROXYCLASSDESC:
			return readNewClassDesc(b);
		default:
			throw new StreamCorruptedException(String.valueOf((char) b));
		}
	}

	/**
	 * A normal descriptor takes its handle after its name and serial version UID but before its
	 * flags, fields, annotation and superclass. Those parts may contain strings or descriptors,
	 * which get later handles.
	 */
	private ClassDesc readNewClassDesc(byte b) throws IOException {
		ClassDesc desc = null;
		if (b == TC_CLASSDESC) {
			desc = new ClassDesc();
			desc.className = readClassName();
			desc.serialVersionUID = readSerialVersionUID();
			handles.put(getNextHandle(), desc);
			desc.descInfo = readClassDescInfo(desc.className);
		} else { //TC_PROXYCLASSDESC
			// The proxy consumes a handle to keep numbering aligned. It has no fields of its own,
			// so only its superclass data is read.
			desc = new ClassDesc();
			handles.put(getNextHandle(), desc);
			readProxyClassDescInfo(); //<-- I just throw the interface names away.
			desc.descInfo = new ClassDescInfo((byte) 0, null);
			desc.descInfo.fieldDescs = new FieldDesc[0];
			desc.descInfo.superClassDesc = proxySuperDesc;
		}
		return desc;
	}

	/**
	 * The class annotation must end with an end-of-block byte. The superclass descriptor is read
	 * last, and a null superclass ends the chain.
	 */
	private ClassDescInfo readClassDescInfo(String name) throws IOException {
		ClassDescInfo info = new ClassDescInfo(readClassDescFlags(), name);
		info.fieldDescs = readFields();
		readAnnotation();
		info.superClassDesc = readClassDesc();
		return info;
	}

	private String readClassName() throws IOException {
		return in.readUTF();
	}

	private long readSerialVersionUID() throws IOException {
		return in.readLong();
	}

	private byte readClassDescFlags() throws IOException {
		return in.readByte();
	}

	private void readProxyClassDescInfo() throws IOException {
		int size = in.readInt();
		for (int i = 0; i < size; i++)
			readProxyInterfaceName();
		readAnnotation();
		proxySuperDesc = readClassDesc();
	}

	private String readProxyInterfaceName() throws IOException {
		return in.readUTF();
	}

	private FieldDesc[] readFields() throws IOException {
		short size = in.readShort();
		if (size < 0)
			throw new StreamCorruptedException(String.valueOf(size));
		FieldDesc descs[] = new FieldDesc[size];
		for (int i = 0; i < size; i++)
			descs[i] = readFieldDesc();
		return descs;
	}

	/**
	 * Each field starts with a one-character type code. The eight primitive codes are followed
	 * only by a name, while 'L' and '[' are also followed by the field's type name as a string or
	 * back-reference.
	 */
	private FieldDesc readFieldDesc() throws IOException {
		byte b = in.readByte();
		switch ((char) b) {
		case 'B':
		case 'C':
		case 'D':
		case 'F':
		case 'I':
		case 'J':
		case 'S':
		case 'Z':
			return readPrimitiveDesc(b);
		case 'L':
		case '[':
			return readObjectDesc(b);
		default:
			throw new StreamCorruptedException(String.valueOf((char) b));
		}
	}

	private FieldDesc readPrimitiveDesc(byte b) throws IOException {
		FieldDesc desc = new FieldDesc(b);
		desc.fieldName = readFieldName();
		return desc;
	}

	private FieldDesc readObjectDesc(byte b) throws IOException {
		ObjectFieldDesc desc = new ObjectFieldDesc(b);
		desc.fieldName = readFieldName();
		desc.className1 = readClassName1();
		return desc;
	}

	private String readFieldName() throws IOException {
		return in.readUTF();
	}

	private String readClassName1() throws IOException {
		return (String) readObject(in.readByte());
	}

	/**
	 * Annotation content runs until an end-of-block byte. Reading that byte raises ByteUp, which
	 * is the normal exit here; any other unexpected byte is reported as corruption.
	 */
	private void readAnnotation() throws IOException {
		byte b = in.readByte();
		if (b != TC_ENDBLOCKDATA) {
			try {
				readContents(b);
			} catch (ByteUp bu) {
				if (bu.byteValue != TC_ENDBLOCKDATA) {
					throw new StreamCorruptedException(String.valueOf((char) b));
				}
			}
		}
	}

	/**
	 * The array's handle follows its descriptor's. The element type is the second character of the
	 * class name, so "[I" reads each element as a four-byte int and "[Ljava.lang.String;" reads
	 * each as full content. A negative count is rejected.
	 */
	private Object[] readNewArray() throws IOException {
		ClassDesc desc = readClassDesc();
		handles.put(getNextHandle(), desc);
		int size = in.readInt();
		if (size < 0)
			throw new StreamCorruptedException(String.valueOf(size));
		ArrayList target = new ArrayList();
		for (int i = 0; i < size; i++)
			target.add(readArrayElement(desc.className.charAt(1)));
		return target.toArray();
	}

	private Object readArrayElement(char type) throws IOException {
		switch (type) {
		case 'Z':
			return new Boolean(in.readBoolean());
		case 'B':
			return new Byte(in.readByte());
		case 'C':
			return new Character(in.readChar());
		case 'S':
			return new Short(in.readShort());
		case 'I':
			return new Integer(in.readInt());
		case 'J':
			return new Long(in.readLong());
		case 'F':
			return new Float(in.readFloat());
		case 'D':
			return new Double(in.readDouble());
		case 'L':
		case '[':
			try {
				return readContent(in.readByte());
			} catch (ByteUp b) {
				throw new StreamCorruptedException(String.valueOf((char) b.byteValue));
			}
		default:
			throw new StreamCorruptedException(String.valueOf(type));
		}
	}

	/**
	 * The object's handle follows its descriptor's, the same order the stream uses. The field
	 * values are walked but not kept, and a matching field ends the whole read from inside
	 * readClassdata.
	 */
	private Object readNewObject() throws IOException {
		ClassDesc desc = readClassDesc();
		handles.put(getNextHandle(), desc);
		readClassdata(desc);
		return null;
	}

	//reads the field values of an object, stopping with an EOFException once the target field is read.
	private Object[] readClassdata(ClassDesc desc) throws IOException {
		if (desc.descInfo.superClassDesc != null)
			//superclass data comes first.
			readClassdata(desc.descInfo.superClassDesc);
		// For a class with int count then String name and listenFor "name", four bytes become an
		// Integer, then a string tag leads to readNewString, and that String becomes value.
		Object[] data = new Object[desc.descInfo.fieldDescs.length];
		for (int i = 0; i < desc.descInfo.fieldDescs.length; i++) {
			FieldDesc fd = desc.descInfo.fieldDescs[i];
			switch ((char) fd.typeCode) {
			case 'Z':
				data[i] = new Boolean(in.readBoolean());
				break;
			case 'B':
				data[i] = new Byte(in.readByte());
				break;
			case 'C':
				data[i] = new Character(in.readChar());
				break;
			case 'S':
				data[i] = new Short(in.readShort());
				break;
			case 'I':
				data[i] = new Integer(in.readInt());
				break;
			case 'J':
				data[i] = new Long(in.readLong());
				break;
			case 'F':
				data[i] = new Float(in.readFloat());
				break;
			case 'D':
				data[i] = new Double(in.readDouble());
				break;
			case 'L':
			case '[':
				try {
					data[i] = readContent(in.readByte());
				} catch (ByteUp b) {
					throw new StreamCorruptedException(String.valueOf((char) b.byteValue));
				}
				break;
			default:
				throw new StreamCorruptedException(String.valueOf((char) fd.typeCode));
			}
			// Names are compared after every field, primitive or not, so the first match anywhere
			// wins. Only readStream catches the EOFException, which leaves the rest of the stream
			// unread.
			if (fd.fieldName.equals(listenFor)) {
				value = data[i];
				throw new EOFException("Got the target"); //we're done.
			}
		}
		// A class with its own write method follows its fields with custom data ended by an
		// end-of-block byte, which is read the same way as an annotation.
		if ((desc.descInfo.classDescFlags & SC_WRITE_METHOD) != 0) {
			readAnnotation();
		}
		return data;
	}

	private void readNowrclass() throws IOException {

	}

	private void readWrclass() throws IOException {

	}

	private boolean isBlockdata(byte b) {
		return ((b == TC_BLOCKDATA) || (b == TC_BLOCKDATALONG));
	}

	private byte[] readBlockdata(byte b) throws IOException {
		if (b == TC_BLOCKDATA)
			return readBlockdatashort();
		else
			return readBlockdatalong();
	}

	/**
	 * Short block data has a one-byte unsigned length, from 0 to 255.
	 */
	private byte[] readBlockdatashort() throws IOException {
		int size = in.readUnsignedByte();
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = in.readByte();
		return data;
	}

	/**
	 * Long block data has a four-byte length, and a negative length is rejected.
	 */
	private byte[] readBlockdatalong() throws IOException {
		int size = in.readInt();
		if (size < 0)
			throw new StreamCorruptedException(String.valueOf(size));
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < size; i++)
			data.write(in.readByte());
		return data.toByteArray();
	}

	private void readExternalContent() throws IOException {
	}

	private void readExternalContents() throws IOException {
	}

	private boolean isNewString(byte b) {
		return ((b == TC_STRING) || (b == TC_LONGSTRING));
	}

	private String readNewString(byte b) throws IOException {
		String val = in.readUTF();
		//note, we don't really support longstring right here, but, the
		//fact that it has the same encoding makes me think that there
		//might be enough overlap in what kind of data could be written with UTF()
		//to give the same result.
		handles.put(getNextHandle(), val);
		return val;
	}

	/**
	 * A handle that was never assigned, or was cleared by a reset, gives null.
	 */
	private Object readPrevObject() throws IOException {
		return handles.get(new Integer(in.readInt()));
	}

	//these are to make the switch statments work.

	private Object readNullReference() throws IOException {
		return null;
	}

	/**
	 * Tag bytes of the serialization stream format; each content item begins with one of them.
	 */
	static final byte TC_NULL = (byte) 0x70;

	static final byte TC_REFERENCE = (byte) 0x71;

	static final byte TC_CLASSDESC = (byte) 0x72;

	static final byte TC_OBJECT = (byte) 0x73;

	static final byte TC_STRING = (byte) 0x74;

	static final byte TC_ARRAY = (byte) 0x75;

	static final byte TC_CLASS = (byte) 0x76;

	static final byte TC_BLOCKDATA = (byte) 0x77;

	static final byte TC_ENDBLOCKDATA = (byte) 0x78;

	static final byte TC_RESET = (byte) 0x79;

	static final byte TC_BLOCKDATALONG = (byte) 0x7A;

	static final byte TC_EXCEPTION = (byte) 0x7B;

	static final byte TC_LONGSTRING = (byte) 0x7C;

	static final byte TC_PROXYCLASSDESC = (byte) 0x7D;

	static final byte SC_WRITE_METHOD = (byte) 0x01; //if SC_SERIALIZABLE

	private static class ClassDesc {

		public String className;

		public long serialVersionUID;

		public ClassDescInfo descInfo;
	}

	private static class ClassDescInfo {
		public final byte classDescFlags;

		public FieldDesc[] fieldDescs;

		public ClassDesc superClassDesc;

		public ClassDescInfo(byte flags, String name) {
			this.classDescFlags = flags;
		}
	}

	private static class FieldDesc {
		public final byte typeCode;

		public String fieldName;

		public FieldDesc(byte typeCode) {
			this.typeCode = typeCode;
		}
	}

	private static class ObjectFieldDesc extends FieldDesc {
		public String className1;

		public ObjectFieldDesc(byte typeCode) {
			super(typeCode);
		}
	}

	/**
	 * Carries the unexpected byte. It extends Throwable rather than Exception, so it must be
	 * declared and no handler for IOException or its subclasses catches it.
	 */
	private static class ByteUp extends Throwable {
		public byte byteValue;

		public ByteUp(byte byteValue) {
			this.byteValue = byteValue;
		}
	}
}
