package com.tormedor.girlsskins.blur;

/**
 * An interface with no methods; RenderScriptBlur implements it.
 */
public interface BlurEngine {
}
