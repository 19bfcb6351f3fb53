/*
 * Draws a bitmap resource as a textured quad with OpenGL ES 1.0. loadTexture must run before draw.
 * It decodes the resource, uploads it scaled to power-of-two sides, and on first use builds direct
 * buffers for vertices, indices and texture coordinates. draw does nothing until a texture id
 * exists, and release only drops references.
 */
package com.quamevio.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class TextureQuad
{
	// TEXTURE
	
	public Context context;
	/**
	 * Holds one texture name, generated on the first loadTexture and reused by later loads.
	 */
	public int[] textureIds;
	public final int imageResId;
	/**
	 * Size of the decoded bitmap before scaling; the quad's vertices use these, not the
	 * power-of-two size.
	 */
	public int textureWidth, textureHeight;
	
	// RENDERING
	
	public FloatBuffer vertexBuffer;
	public ShortBuffer indexBuffer;
	public FloatBuffer texCoordBuffer;
	
	// LIFECYCLE
	
	public TextureQuad(Context context2, int imageresId)
	{
		context = context2;
		imageResId = imageresId;
	}
	
	// OPERATIONS
	
	public final void release()
	{
		context = null;
		textureIds = null;
		vertexBuffer = null;
		indexBuffer = null;
		texCoordBuffer = null;
	}
	
	public final void draw(GL10 gl, float xOffset, float yOffset)
	{
		if(textureIds == null) return;
		
		gl.glLoadIdentity();
		// Each draw replaces the current matrix with a translation to the given offset, so offsets
		// do not accumulate across calls.
		gl.glTranslatef(xOffset, yOffset, 0.0f);
		gl.glScalef(1.0f, 1.0f, 1.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// Texture coordinates are read as 3 floats per vertex to match the 12-float array built
		// below.
		gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, indexBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, indexBuffer);
	}
	
	public final void loadTexture(GL10 gl)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageResId);
		textureWidth = bitmap.getWidth();
		textureHeight = bitmap.getHeight();
		int margin = 0;
		
		if(textureIds == null)
		{
			textureIds = new int[1];
			gl.glGenTextures(1, textureIds, margin);
		}
		
		// The bitmap is stretched to the sizes nextPowOf2 returns, while the texture coordinates
		// below still span 0 to 1, so the whole image fills the quad.
		int powerOfTwoWidth = OpenGLRenderer.nextPowOf2(textureWidth);
		int powerOfTwoHeight = OpenGLRenderer.nextPowOf2(textureHeight);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, powerOfTwoWidth, powerOfTwoHeight, false);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[margin]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(3553, 0, scaledBitmap, 0);
		// Both bitmaps are recycled right after the upload, because GL keeps its own copy of the
		// pixels.
		bitmap.recycle();
		scaledBitmap.recycle();
		
		// Vertices are built only on the first load, from that load's bitmap size.
		if(vertexBuffer == null)
		{
			float width = textureWidth;
			float height = textureHeight;
			// Corners in pixels are (0,0), (0,h), (w,h) and (w,0); 12 floats at 4 bytes each make
			// 48 bytes.
			float[] vertexCoords = new float[] { 0.0F, 0.0F, 0.0F, 0.0F, height, 0.0F, width, height, 0.0F, width, 0.0F, 0.0F };
			ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(48);
			vertexByteBuffer.order(ByteOrder.nativeOrder());
			vertexBuffer = vertexByteBuffer.asFloatBuffer();
			vertexBuffer.put(vertexCoords);
			vertexBuffer.position(margin);
		}
		
		if(indexBuffer == null)
		{
			// Triangles 0-1-2 and 0-2-3 cover the quad. Six shorts take 12 bytes, and draw passes
			// the capacity, 6, as the index count.
			short[] indices = {0, 1, 2, 0, 2, 3};
			ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(12);
			indexByteBuffer.order(ByteOrder.nativeOrder());
			indexBuffer = indexByteBuffer.asShortBuffer();
			indexBuffer.put(indices);
			indexBuffer.position(margin);
		}
		
		if(texCoordBuffer == null)
		{
			// Each vertex maps to the matching texture corner, so the quad's origin corner gets
			// texture (0,0).
			float[] texCoords = {0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F, 0.0F};
			ByteBuffer texCoordByteBuffer = ByteBuffer.allocateDirect(48);
			texCoordByteBuffer.order(ByteOrder.nativeOrder());
			texCoordBuffer = texCoordByteBuffer.asFloatBuffer();
			texCoordBuffer.put(texCoords);
			texCoordBuffer.position(margin);
		}
	}
}
