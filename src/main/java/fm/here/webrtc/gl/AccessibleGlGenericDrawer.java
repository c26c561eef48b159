package org.webrtc;

/**
 * GlGenericDrawer is package-private in the served WebRTC package and keeps its shader sources in
 * private final fields. This public subclass in its package lets GlCustomDrawer extend it and
 * replace the sources: they are kept here, and createShader, which the drawer calls for the first
 * draw after release() or a change of texture type, compiles from them.
 */
public class AccessibleGlGenericDrawer extends GlGenericDrawer {
  /** GlGenericDrawer.ShaderCallbacks made reachable from outside org.webrtc. */
  public interface ShaderCallbacks extends GlGenericDrawer.ShaderCallbacks {}

  protected String vertexShader;
  protected String genericFragmentSource;

  public AccessibleGlGenericDrawer(
      String vertexShader, String genericFragmentSource, ShaderCallbacks shaderCallbacks) {
    super(vertexShader, genericFragmentSource, shaderCallbacks);
    this.vertexShader = vertexShader;
    this.genericFragmentSource = genericFragmentSource;
  }

  @Override
  GlShader createShader(ShaderType shaderType) {
    return new GlShader(vertexShader, createFragmentShaderString(genericFragmentSource, shaderType));
  }
}
