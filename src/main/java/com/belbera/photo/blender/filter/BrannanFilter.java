/*
 * Builds a fragment shader for a GLSL lookup filter and registers its five curve textures. Most
 * steps replace each color channel by sampling a one-row texture at y 0.5, using the channel value
 * as x. In order: process curve, fixed saturation matrix, a blowout curve mixed in by distance
 * from the image center, contrast curve, a half-weighted luma tint, and a screen curve. The output
 * alpha is always 1.0.
 */
package com.belbera.photo.blender.filter;

import android.content.Context;

import com.belbera.photo.blender.R;

public final class BrannanFilter extends LookupFilter {

	public BrannanFilter(final Context context) {
		// tc maps texture coordinates to -1..1, and d is its squared length. mix(sampled, texel,
		// smoothstep(0,1,d)) gives the pure blowout sample at the center (d 0). From d 1 outward
		// it gives the unblown color, which includes the corners (d 2). In the luma step, the
		// weighted sum of the channels picks a color from the luma texture, and that color is
		// averaged half and half with the current color.
		super(context, "\n precision lowp float;\n \n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;  //process\n uniform sampler2D inputImageTexture3;  //blowout\n uniform sampler2D inputImageTexture4;  //contrast\n uniform sampler2D inputImageTexture5;  //luma\n uniform sampler2D inputImageTexture6;  //screen\n \n mat3 saturateMatrix = mat3(\n                            1.105150,\n                            -0.044850,\n                            -0.046000,\n                            -0.088050,\n                            1.061950,\n                            -0.089200,\n                            -0.017100,\n                            -0.017100,\n                            1.132900);\n \n vec3 luma = vec3(.3, .59, .11);\n \n void main()\n {\n     \n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     \n     vec2 lookup;\n     lookup.y = 0.5;\n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture2, lookup).r;\n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture2, lookup).g;\n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture2, lookup).b;\n     \n     texel = saturateMatrix * texel;\n     \n     \n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     float d = dot(tc, tc);\n     vec3 sampled;\n     lookup.y = 0.5;\n     lookup.x = texel.r;\n     sampled.r = texture2D(inputImageTexture3, lookup).r;\n     lookup.x = texel.g;\n     sampled.g = texture2D(inputImageTexture3, lookup).g;\n     lookup.x = texel.b;\n     sampled.b = texture2D(inputImageTexture3, lookup).b;\n     float value = smoothstep(0.0, 1.0, d);\n     texel = mix(sampled, texel, value);\n     \n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture4, lookup).r;\n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture4, lookup).g;\n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture4, lookup).b;\n     \n     \n     lookup.x = dot(texel, luma);\n     texel = mix(texture2D(inputImageTexture5, lookup).rgb, texel, .5);\n\n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture6, lookup).r;\n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture6, lookup).g;\n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture6, lookup).b;\n     \n     gl_FragColor = vec4(texel, 1.0);\n }\n");

        // These calls are listed in the same order as the labels on inputImageTexture2 to
        // inputImageTexture6 in the shader.
        addInputTexture(R.drawable.brannan_process);
        addInputTexture(R.drawable.brannan_blowout);
        addInputTexture(R.drawable.brannan_contrast);
        addInputTexture(R.drawable.brannan_luma);
        addInputTexture(R.drawable.brannan_screen);
    }

}
