/*
 * GLSL bodies for GlCustomDrawer; tc and sample() in the fragment bodies come from the WebRTC
 * generic drawer's generated header.
 */
package fm.here.webrtc.gl

const val VertexShader = """
    varying vec2 tc;
    
    attribute vec4 in_pos;
    attribute vec4 in_tc;
    
    uniform mat4 tex_mat;
    
    void main() {
        gl_Position = in_pos;
        tc = (tex_mat * in_tc).xy;
    }
"""

const val FragmentShader = """
    void main() {
        gl_FragColor = sample(tc);
    }
"""

/**
 * Maps y to 2y+1: -1 stays at -1 and 0 reaches the top edge, so only the lower half of the quad
 * covers the viewport.
 */
const val BackgroundRemovalVertexShader = """
    varying vec2 tc;
    
    attribute vec4 in_pos;
    attribute vec4 in_tc;
    uniform mat4 tex_mat;

    void main() {
        gl_Position = vec4(in_pos.x, in_pos.y * 2.0 + 1.0, in_pos.z, in_pos.w);
        tc = (tex_mat * in_tc).xy;
    }
"""

/**
 * Alpha is the red value half a texture below, times 1.5, so 0.4 gives 0.6. Where tc.y is at most
 * 0.5, alpha is 0.
 */
const val BackgroundRemovalFragmentShader = """
  void main() {
      float alpha = 0.0;
      if(tc.y > 0.5) {
          alpha = sample(vec2(tc.x, tc.y - 0.5)).r * 1.5;
      }
      vec4 colors = sample(tc);
      colors.a = alpha;
      gl_FragColor = colors;
  }
"""

/**
 * Swaps red and blue.
 */
const val RemixFragmentShader = """
    void main() {
        gl_FragColor = sample(tc).bgra;
    }
"""
