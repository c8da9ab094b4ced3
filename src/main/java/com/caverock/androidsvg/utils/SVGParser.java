package com.caverock.androidsvg.utils;

import com.caverock.androidsvg.SVGExternalFileResolver;

import java.io.InputStream;

/**
 * Interface for XML parsers that build an SVGBase from a stream
 */
interface SVGParser
{
	/**
	 * The configuration setters return an SVGParser, so calls can be chained before parseStream.
	 */
	SVGBase parseStream(InputStream is);
	SVGParser setInternalEntitiesEnabled(boolean enable);
	SVGParser setExternalFileResolver(SVGExternalFileResolver fileResolver);
}
