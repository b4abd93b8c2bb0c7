/*
 * A GPUImage filter that uses the caller's fragment shader with a pass-through vertex shader and
 * adds extra textures made from drawables. Every addInputTexture call must come before onInit,
 * because onInit sizes its arrays from the list at that moment, looks up each sampler's uniform
 * and uploads each drawable as a texture. Before each draw, onDrawArraysPre binds the textures to
 * their units, and onDestroy deletes them.
 */
package com.belbera.photo.blender.filter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * A filter whose fragment shader reads lookup textures: the drawables added, in order, feed the
 * samplers inputImageTexture2, inputImageTexture3, and so on.
 */
public class LookupFilter extends GPUImageFilter {

	private final Context context;
	/**
	 * The order of addition sets the sampler: the first id goes to inputImageTexture2.
	 */
	private final ArrayList<Integer> drawableIds = new ArrayList<Integer>();
	private int[] textureIds;
	private int[] samplers;

	public LookupFilter(final Context context, final String fragmentShader) {
		super(NO_FILTER_VERTEX_SHADER, fragmentShader);
		this.context = context;
	}

	public void addInputTexture(final int drawableId) {
		drawableIds.add(drawableId);
	}

	@Override
	public void onInit() {
		super.onInit();
		textureIds = new int[drawableIds.size()];
		samplers = new int[drawableIds.size()];
		for (int i = 0; i < textureIds.length; i++) {
			// Index i maps to the uniform named inputImageTexture(i + 2), so i = 1 looks up
			// inputImageTexture3.
			samplers[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
			textureIds[i] = OpenGlUtils.loadTexture(BitmapFactory.decodeResource(context.getResources(),
					drawableIds.get(i)), OpenGlUtils.NO_TEXTURE, true);
		}
	}

	@Override
	protected void onDrawArraysPre() {
		// Unit 0 holds the photo; the lookups take the units from 3 on.
		for (int i = 0; i < textureIds.length; i++) {
			// For i = 0 the texture goes on GL_TEXTURE3, and the sampler gets unit number 3, not
			// the texture id.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
			GLES20.glUniform1i(samplers[i], 3 + i);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
	}
}
