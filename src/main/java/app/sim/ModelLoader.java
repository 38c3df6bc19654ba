/*
 * Parses a binary scene-model resource into a tree of SceneNode objects with their materials and
 * mesh buffers, and later draws or frees that tree. loadFromResource reads records one at a time,
 * each led by a short header code, and drives a ParseState machine that enforces record order:
 * begin, optional info, textures, materials, geometries, nested node records, end. The parse fills
 * the materials and geometries lists first, and node records then look entries up in them by ID.
 * The tree is drawn only after a successful load, and unload releases the GL buffers and all
 * lists.
 */
package app.sim;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.ixletro.soyuzsim.MainActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class ModelLoader {

	/**
	 * Holds "OK" after a clean parse, or the name of the record or exception that stopped it.
	 */
	public String statusMessage = "";
	public SceneNode rootNode = null;

	public boolean loaded = false;

	public ArrayList<Achievement> materials = null;
	public ArrayList<MeshBuffer> geometries = null;

	public DataInputStream input = null;
	public int nodeCount = 0;
	public int textureCount = 0;
	public int triangleCount = 0;

	public boolean visible = true;

	/**
	 * Reusable scratch buffers for readShort and readFloat; both are set to big-endian in the
	 * constructor.
	 */
	public ByteBuffer shortBuffer = ByteBuffer.allocate(2);
	public ByteBuffer floatBuffer = ByteBuffer.allocate(4);

	public ModelLoader(String fileName)
	{
		input = null;
		triangleCount = 0;
		textureCount = 0;
		nodeCount = 0;

		visible = true;

		shortBuffer.order(ByteOrder.BIG_ENDIAN);
		floatBuffer.order(ByteOrder.BIG_ENDIAN);
	}

	/**
	 * The ordinal of each constant is the numeric code stored in the file, so the order of
	 * constants must not change.
	 */
	public enum HeaderCode {
		HDR_BEGIN,
		HDR_INFO,
		HDR_TEXTURE,
		HDR_MATERIAL,
		HDR_GEOMETRY,
		HDR_NODE_BEGIN,
		HDR_MAT_GEO_REFS,
		HDR_NODE_END,
		HDR_END;
    	/**
    	 * Cached values() array indexed directly by the code read from the file; an out-of-range
    	 * code throws ArrayIndexOutOfBoundsException, which the parse loop catches as an error.
    	 */
    	public static HeaderCode[] codes = HeaderCode.values();
	}

	/**
	 * The state records the last record kind accepted and decides which header may legally come
	 * next.
	 */
	public enum ParseState {
		ST_IDLE,
		ST_BEGIN,
		ST_INFO,
		ST_TEXTURE,
		ST_MATERIAL,
		ST_GEOMETRY,
		ST_NODE_BEGIN,
		ST_NODE_END,
		ST_END
	}

	public float readFloat() throws IOException
	{
		// Writes the four bytes at absolute positions 0 to 3, then rewinds so getFloat decodes
		// them in big-endian order.
		for(int i=0; i<4; i++) floatBuffer.put(i, input.readByte());
		floatBuffer.rewind();
		return floatBuffer.getFloat();
	}

	public short readShort() throws IOException
	{
		for(int i=0; i<2; i++) shortBuffer.put(i, input.readByte());
		shortBuffer.rewind();
		return shortBuffer.getShort();
	}

	/**
	 * Reads a short length prefix followed by that many bytes, turning each byte into one char, so
	 * a count of 3 consumes five bytes in total.
	 */
	public String readString() throws IOException
	{
		String text = "";
		short count = readShort();
		if(count == 0) return "";

		for(short s=0; s<count; s++)
		{
			char c = (char)input.readByte();
			text += c;
		}

		return text;
	}

	public void draw() throws Exception
	{
		// Does nothing unless a model is loaded and visible is set.
		if(!loaded || !visible) return;
		rootNode.render();
	}

	/**
	 * Resets counters and lists so a fresh load starts empty; it also runs first in every load and
	 * after a failed one.
	 */
	public void unload()
	{
		loaded = false;

		triangleCount = 0;
		textureCount = 0;
		nodeCount = 0;

		if(rootNode != null) rootNode.selectedState = null;

		if(materials != null) materials.clear();

		if(geometries != null)
		{
			for (MeshBuffer geo : geometries) {
				if (!geo.ready) continue;
				// Each geometry owns two GL buffer names in ids, and only ready ones are deleted,
				// so no name is deleted twice.
				GLES20.glDeleteBuffers(2, geo.ids);
				geo.ready = false;
			}
			geometries.clear();
		}

		rootNode = null;
		materials = null;
		geometries = null;
	}

	public void applyTransform(double matrix[])
	{
		if(rootNode == null) return;
		VecMath.copyMatrix(rootNode.localMatrix, matrix);
	}

	public SceneNode findNode(String name)
	{
		if(rootNode == null) return null;

		SceneNode node = rootNode.findNode(name);
		if(node == null) { String test = "Node not found: "+name; }
		return node;
	}

	/**
	 * Returns true only when an HDR_END record is reached without error; on any failure it leaves
	 * the loader unloaded with statusMessage saying why.
	 */
	public boolean loadFromResource(int resourceID)
	{
		unload();

		boolean error = false;
		loaded = false;
		statusMessage = "";

		materials = new ArrayList<Achievement>();
		geometries = new ArrayList<MeshBuffer>();

		SceneNode node = null;
		SceneNode pNode = null;
		SceneNode parentNode = null;

		double matrix[] = new double[16];
		VecMath.setIdentity(matrix);
		// Every parsed top-level node is hung under this synthetic identity-transform root.
		pNode = new SceneNode("root_node", null, matrix);
		rootNode = pNode;

		input = null;
		try
		{
			Resources res = MainActivity.appContext.getResources();
			input = new DataInputStream(res.openRawResource(resourceID));
		}
		catch(Exception e)
		{
			// Can't create DataInputStream from the specified file
			statusMessage = "Can't open model file "+resourceID;
			return false;
		}

		ParseState parseState = ParseState.ST_IDLE;
		statusMessage = "OK";
		error = false;

		float tr[] = new float[3];
		float rt[] = new float[3];
		float rr[] = new float[3];
		float rz[] = new float[3];
		float sc[] = new float[3];

		// The stream is closed once, when parsing stops
		try
		{
			// One record is handled per pass, and the loop stops when the stream has no bytes
			// left, on error, or at HDR_END.
			while(true)
			{
				try
				{
					if(input.available() > 0)
					{
						short code = readShort();
						switch(HeaderCode.codes[code])
						{
							case HDR_BEGIN:
								// If the parse state is not idle we got out of sync
								if(parseState != ParseState.ST_IDLE)
								{
									statusMessage = "HDR_BEGIN";
									error = true;
									break;
								}
								parseState = ParseState.ST_BEGIN;
								break;

							case HDR_INFO:
								if(!error && parseState != ParseState.ST_BEGIN)
								{
									statusMessage = "HDR_INFO";
									error = true;
									break;
								}
								String info = readString();
								parseState = ParseState.ST_INFO;
								break;

							case HDR_TEXTURE:
								if(!error && (parseState != ParseState.ST_BEGIN &&
											parseState != ParseState.ST_TEXTURE &&
											parseState != ParseState.ST_INFO))
								{
									statusMessage = "HDR_TEXTURE";
									error = true;
									break;
								}

								short texID = readShort();
								String texName = readString();
								textureCount++;

								parseState = ParseState.ST_TEXTURE;
								break;

							case HDR_MATERIAL:
								if(!error && (parseState != ParseState.ST_BEGIN &&
											parseState != ParseState.ST_INFO &&
											parseState != ParseState.ST_TEXTURE &&
											parseState != ParseState.ST_MATERIAL ))
								{
									statusMessage = "HDR_MATERIAL";
									error = true;
									break;
								}

								short matID = readShort();
								String matName = readString();

								// The material's level is set from matID, which HDR_MAT_GEO_REFS
								// later matches against.
								Achievement mat = new Achievement(matName, matID);

								// Render-related params
								for(int i=0; i<4; i++) mat.timeline.diffuse.put(i, readFloat());
								for(int i=0; i<4; i++) mat.timeline.specular.put(i, readFloat());
								for(int i=0; i<4; i++) mat.timeline.ambient.put(i, readFloat());
								mat.timeline.shininess.put(0, readFloat());

								// Best rank value (-1 if none)
								mat.bestRank = -1;
								// A nonzero short acts as a flag that a second short holding the
								// rank follows; a zero flag leaves bestRank at -1.
								if(readShort() != 0) mat.bestRank = readShort();

								materials.add(mat);

								parseState = ParseState.ST_MATERIAL;
								break;
								
							case HDR_GEOMETRY:
								if(!error && (parseState != ParseState.ST_MATERIAL &&
											parseState != ParseState.ST_GEOMETRY))
								{
									statusMessage = "HDR_GEOMETRY";
									error = true;
									break;
								}

								short geomID = readShort();

								// The file stores a vertex count, and each vertex takes nine
								// floats, so 100 vertices mean 900 floats are read.
								int vCount = readShort() * 9;
								FloatBuffer vBuff = FloatBuffer.allocate(vCount);
								for(int v=0; v<vCount; v++)
								{
									float f = readFloat();
									vBuff.put(f);
								}
								vBuff.rewind();

								short iCount = readShort();
								// The indices describe triangles, so every three indices add one
								// triangle, and 300 indices add 100.
								triangleCount += iCount / 3;

								ShortBuffer idxBuff = ShortBuffer.allocate(iCount);
								for(short i=0; i<iCount; i++)
								{
									short s = readShort();
									idxBuff.put(s);
								}

								MeshBuffer geo = new MeshBuffer(geomID, vBuff, idxBuff);
								geometries.add(geo);

								idxBuff.clear();
								vBuff.clear();

								parseState = ParseState.ST_GEOMETRY;
								break;

							case HDR_NODE_BEGIN:
								if(!error && (parseState != ParseState.ST_GEOMETRY &&
											parseState != ParseState.ST_NODE_BEGIN &&
											parseState != ParseState.ST_NODE_END))
								{
									statusMessage = "HDR_NODE_BEGIN";
									error = true;
									break;
								}

								String nodeName = readString();

								for(int i=0; i<3; i++) tr[i] = readFloat();
								for(int i=0; i<3; i++) rt[i] = readFloat();
								float rtAngle = readFloat();
								for(int i=0; i<3; i++) rr[i] = readFloat();
								float rrAngle = readFloat();
								for(int i=0; i<3; i++) rz[i] = readFloat();
								float rzAngle = readFloat();
								for(int i=0; i<3; i++) sc[i] = readFloat();

								// The matrix is rebuilt for each node as translate, then rotations
								// about X, Y and Z with degrees turned into radians (90 becomes
								// PI/2), then scale. The same array is handed to every SceneNode.
								VecMath.setIdentity(matrix);
								VecMath.translate(matrix, tr[0], tr[1], tr[2]);
								VecMath.rotateX(matrix, Math.PI/180 * rtAngle);
								VecMath.rotateY(matrix, Math.PI/180 * rrAngle);
								VecMath.rotateZ(matrix, Math.PI/180 * rzAngle);
								VecMath.scaleMatrix(matrix, sc[0], sc[1], sc[2]);

								// pNode is the current parent, and this node becomes the parent
								// for any nested HDR_NODE_BEGIN until its matching HDR_NODE_END.
								parentNode = pNode;
								node = new SceneNode(nodeName, parentNode, matrix);
								parentNode.children.add(node);
								pNode = node;
								nodeCount++;
								parseState = ParseState.ST_NODE_BEGIN;
								break;

							case HDR_MAT_GEO_REFS:
								if(!error && parseState != ParseState.ST_NODE_BEGIN)
								{
									statusMessage = "HDR_MAT_GEO_REFS";
									error = true;
									break;
								}

								// Each list of references is a count followed by one ID when the
								// count is positive, and the material list comes before the
								// geometry list.
								short geosCount = readShort();
								if(geosCount > 0)
								{
									// Find material
									short mID = readShort();
									Achievement nodeMat = null;
									for(Achievement s: materials)
									{
										if(s.level == mID)
										{
											nodeMat = s;
											break;
										}
									}
									if(nodeMat == null)
									{
										statusMessage = "Material not found for node";
										error = true;
										break;
									}
									pNode.defaultState = nodeMat;
									pNode.currentState = nodeMat;

								}

								geosCount = readShort();
								if(geosCount > 0)
								{
									// Find geometry
									short geoID = readShort();
									MeshBuffer node_geo = null;
									for(MeshBuffer g: geometries)
									{
										if(g.typeId == geoID)
										{
											node_geo = g;
											break;
										}
									}
									if(node_geo == null)
									{
										statusMessage = "Geometry not found for node";
										error = true;
										break;
									}
									pNode.mesh = node_geo;
								}
								break;

							case HDR_NODE_END:
								if(!error && parseState != ParseState.ST_NODE_BEGIN && parseState != ParseState.ST_NODE_END)
								{
									statusMessage = "HDR_NODE_END";
									error = true;
									break;
								}
								// Steps back up to the enclosing node, so begin and end records
								// must pair up for the tree to nest correctly.
								pNode = pNode.parent;
								parseState = ParseState.ST_NODE_END;
								break;

							case HDR_END:
								if(!error && parseState != ParseState.ST_NODE_END)
								{
									statusMessage = "HDR_END";
									error = true;
									break;
								}
								parseState = ParseState.ST_END;
								break;

							default:
								statusMessage = "Invalid HDR code";
								error = true;
								break;
						}
					}
					// No more data to read
					else break;
				}
				catch(Exception e)
				{
					statusMessage = e.toString();
					error = true;
				}

				// Exit loop
				if(error || parseState == ParseState.ST_END) break;
			}
		}
		finally
		{
			try
			{
				input.close();
			}
			catch(Exception e){}
			input = null;
		}

		// Free up reference to input stream
		input = null;

		// Parsing done, or error occurred
		error = error || parseState != ParseState.ST_END;

		if(error)
		{
			// A failure with no specific message reports the state where parsing stopped, for
			// example "Parse status ST_NODE_END".
			if(parseState != ParseState.ST_END && statusMessage.equals("OK")) statusMessage = "Parse status "+parseState;

			// Free up memory
			unload();
		}

		loaded = !error;

		return loaded;
	}

}
