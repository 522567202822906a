/*
 * Draws an animated undersea panorama with OpenGL ES 1.x fixed-point arrays: a textured cube
 * around a camera at the origin, plus 73 sprite quads that drift sideways, fade near their turning
 * points, wrap around and pause. The constructor builds the shared vertex and texture-coordinate
 * buffers, uploads every texture through loadResourceTextures and createTextures, and seeds the
 * per-fish arrays; it must run on the thread that owns the GL context. Each call to drawScene aims
 * the camera from the view angles plus an auto-rotation, draws the six cube faces, then calls
 * animateFish once per fish index. pause and setRotationSpeed share the running flag.
 */
package com.synoria.wall.Wall6CoralReef01Trial;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class CoralReefRenderer {

  /**
   * Only pause and setRotationSpeed read or write this flag; drawScene draws whatever its value.
   */
  private boolean    running = true;
  private Random     random;                        // 乱数

  /**
   * Added to angle as 0.01431 degrees per unit on every drawScene call, so a speed of 10 turns the
   * view about 0.14 degrees per frame.
   */
  private int        rotationSpeed;                 // 回転スピード
  private double     angle = 0.0;                   // 回転角

  /**
   * Two GL_FIXED coordinates per vertex for the 24 cube vertices, in the same order as
   * vertexBuffer.
   */
  private IntBuffer  texCoordBuffer = null;
  /**
   * Three GL_FIXED coordinates per vertex: six faces of four vertices, each face drawn as its own
   * four-vertex triangle strip.
   */
  private IntBuffer  vertexBuffer = null;

  private int[]      topTexture    = null;          // 上テクスチャ
  private int[]      leftTexture   = null;          // 左テクスチャ
  private int[]      backTexture   = null;          // 後テクスチャ
  private int[]      bottomTexture = null;          // 下テクスチャ
  private int[]      frontTexture  = null;          // 前テクスチャ
  private int[]      rightTexture  = null;          // 右テクスチャ
  /**
   * Indexed by textureGroups; groups 0 and 1 are later replaced by 16-frame arrays, the rest hold
   * 4 frames each.
   */
  private int[][]    fishTextures = new int[9][4];  // 魚群テクスチャ
  private int[]      signupTexture = new int[1];    // サインアップテクスチャ
  /**
   * Per fish: [0] is the sideways position that grows each frame, [1] a random offset chosen at
   * each wrap, [2] a fixed depth that also scales speed and travel range.
   */
  private float[][]  positions = new float[73][3];  // 位置
  /**
   * Animation counter per fish; after a wrap it is pushed to 100 or 200 so the fish stays hidden
   * until it climbs past the matching limit and restarts at -1.
   */
  private int[]      frameIndices = new int[73];    // フレーム番号
  /**
   * Per fish: [0] picks which cube-face quad and axis layout is used (0, 1 or 2), [1] is +1 or -1
   * and mirrors both the sprite and its direction of travel.
   */
  private int[][]    fishKinds = new int[73][2];    // 魚の種類
  private int[]      textureGroups = new int[73];   // テクスチャ群
  private float[]    speeds = new float[73];        // 移動スピード

  public CoralReefRenderer(final GL10 gl, final Resources res) {
    running         = true;
    random          = new Random();    // 乱数
    rotationSpeed   = 0;               // 回転スピード
    angle           = 0.0;             // 回転角

    texCoordBuffer  = null;
    vertexBuffer    = null;

    topTexture      = null;            // 上テクスチャ
    leftTexture     = null;            // 左テクスチャ
    backTexture     = null;            // 後テクスチャ
    bottomTexture   = null;            // 下テクスチャ
    frontTexture    = null;            // 前テクスチャ
    rightTexture    = null;            // 右テクスチャ
    fishTextures    = new int[9][4];   // 魚群テクスチャ
    signupTexture   = new int[1];      // サインアップテクスチャ
    positions       = new float[73][3];// 位置
    frameIndices    = new int[73];     // フレーム番号
    fishKinds       = new int[73][2];  // 魚の種類
    textureGroups   = new int[73];     // テクスチャ群
    speeds          = new float[73];   // 移動スピード

    // In GL_FIXED 16.16 format 0x8000 is 0.5, so the cube spans -0.5 to 0.5 on each axis before
    // drawScene scales it by 5.
    int half = 0x8000;

        /* 頂点配列 */
    int vertices[] = {
      -half, -half, -half,   half, -half, -half,  -half,  half, -half,   half,  half, -half,
      -half, -half,  half,  -half,  half,  half,   half, -half,  half,   half,  half,  half,
       half, -half,  half,   half,  half,  half,   half, -half, -half,   half,  half, -half,
      -half, -half, -half,  -half,  half, -half,  -half, -half,  half,  -half,  half,  half,
      -half,  half,  half,  -half,  half, -half,   half,  half,  half,   half,  half, -half,
      -half, -half,  half,   half, -half,  half,  -half, -half, -half,   half, -half, -half
    };

    // 0x10000 is 1.0 in 16.16, so texture coordinates run from 80/65536 to 1 - 80/65536, keeping
    // samples a little inside each image's edge.
    int texMin = 80;
    int texMax = 0x10000 - 80;

        /* テクスチャ座標配列 */
    int texCoords[] = {
      texMin, texMax,   texMax, texMax,   texMin, texMin,   texMax, texMin,
      texMax, texMax,   texMax, texMin,   texMin, texMax,   texMin, texMin,
      texMax, texMax,   texMax, texMin,   texMin, texMax,   texMin, texMin,
      texMax, texMax,   texMax, texMin,   texMin, texMax,   texMin, texMin,
      texMin, texMax,   texMax, texMax,   texMin, texMin,   texMax, texMin,
      texMin, texMin,   texMin, texMax,   texMax, texMin,   texMax, texMax
    };

    ByteBuffer byteBuffer;

    /* 頂点バッファ・オブジェクトの作成 */
    byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
    // Native byte order is needed because GL reads the direct buffer's raw bytes; in big-endian
    // order every coordinate would be misread.
    byteBuffer.order(ByteOrder.nativeOrder());
    vertexBuffer = byteBuffer.asIntBuffer();
    // put leaves the position at the end of the data, so it is reset to 0 right after; GL reads
    // from the buffer's current position.
    vertexBuffer.put(vertices);
    ((Buffer) vertexBuffer).position(0);

    /* テクスチャ座標バッファ・オブジェクトの作成 */
    byteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
    byteBuffer.order(ByteOrder.nativeOrder());
    texCoordBuffer = byteBuffer.asIntBuffer();
    texCoordBuffer.put(texCoords);
    ((Buffer) texCoordBuffer).position(0);

    /* 前後左右、上下のテクスチャ */
    topTexture = loadResourceTextures( gl, res, R.drawable.top_00, 1 );
    // Each face has one image, so only element 0 of each returned array is used.
    leftTexture = loadResourceTextures( gl, res, R.drawable.left_00, 1 );
    backTexture = loadResourceTextures( gl, res, R.drawable.back_00, 1 );
    bottomTexture = loadResourceTextures( gl, res, R.drawable.bottom, 1 );
    rightTexture = loadResourceTextures( gl, res, R.drawable.right_00, 1 );
    frontTexture = loadResourceTextures( gl, res, R.drawable.front_00, 1 );

    /* 魚群のテクスチャ */
    fishTextures[2] = loadResourceTextures( gl, res, R.drawable.hihukiaigo_a_00, 4 );
    fishTextures[3] = loadResourceTextures( gl, res, R.drawable.kagokakidai_a_00, 4 );
    fishTextures[4] = loadResourceTextures( gl, res, R.drawable.kagokakidai_b_00, 4 );
    fishTextures[5] = loadResourceTextures( gl, res, R.drawable.kiirohagi_a_00, 4 );
    fishTextures[6] = loadResourceTextures( gl, res, R.drawable.kiirohagi_b_00, 4 );
    fishTextures[7] = loadResourceTextures( gl, res, R.drawable.oyabitya_a_00, 4 );
    fishTextures[8] = loadResourceTextures( gl, res, R.drawable.kurohosiisimoti_a_00, 4 );
    // These two groups load 16 consecutive resources, matching the 0 to 95 frame range that the
    // slow fish cycle through (95 / 6 = 15).
    fishTextures[1] = loadResourceTextures( gl, res, R.drawable.kuroganeusibanatobiei_a_00, 16 );
    fishTextures[0] = loadResourceTextures( gl, res, R.drawable.jinbeizame_00, 16 );

    /* 登録画面 */
    signupTexture = loadResourceTextures( gl, res, R.drawable.signup, 1 );

    // Depth values chosen here feed every later formula through (2 * depth + 1); for example depth
    // 2.0 gives a factor of 5 and depth 0.2 a factor of 1.4.
    positions[0][2] = 0.0f; textureGroups[0] = 0;
    positions[1][2] = 2.0f; textureGroups[1] = 6;
    positions[2][2] = 2.0f; textureGroups[2] = 4;
    positions[3][2] = 2.0f; textureGroups[3] = 6;
    // Index 4 gets kind 2 here; the block below sets kind 2 for indices 0 to 3, 5 and 6.
    positions[4][2] = 2.0f; fishKinds[4][0] = 2; textureGroups[4] = 4;
    positions[5][2] = 2.0f; textureGroups[5] = 6;
    positions[6][2] = 2.0f; textureGroups[6] = 4;
    positions[7][2] = 0.2f; textureGroups[7] = 1;
    positions[8][2] = 0.2f; textureGroups[8] = 1;
    positions[9][2] = 2.0f;  textureGroups[9] = 2;
    positions[10][2] = 2.0f; textureGroups[10] = 3;
    positions[11][2] = 2.0f; textureGroups[11] = 5;
    positions[12][2] = 2.0f; textureGroups[12] = 7;
    positions[13][2] = 2.0f; textureGroups[13] = 2;
    positions[14][2] = 2.0f; textureGroups[14] = 3;
    positions[15][2] = 2.0f; textureGroups[15] = 5;
    positions[16][2] = 2.0f; textureGroups[16] = 7;
    positions[17][2] = 2.0f; textureGroups[17] = 2;
    positions[18][2] = 2.0f; textureGroups[18] = 3;
    positions[19][2] = 2.0f; textureGroups[19] = 5;
    positions[20][2] = 2.0f; textureGroups[20] = 7;
    positions[21][2] = 2.0f; textureGroups[21] = 2;
    positions[22][2] = 2.0f; textureGroups[22] = 3;
    positions[23][2] = 2.0f; textureGroups[23] = 5;
    positions[24][2] = 2.0f; textureGroups[24] = 7;
    positions[25][2] = 5.0f; textureGroups[25] = 8;
    positions[26][2] = 5.0f; textureGroups[26] = 8;
    positions[27][2] = 5.0f; textureGroups[27] = 8;
    positions[28][2] = 5.0f; textureGroups[28] = 8;
    positions[29][2] = 5.0f; textureGroups[29] = 8;
    positions[30][2] = 5.0f; textureGroups[30] = 8;
    positions[31][2] = 5.0f; textureGroups[31] = 8;
    positions[32][2] = 5.0f; textureGroups[32] = 8;
    positions[33][2] = 5.0f; textureGroups[33] = 8;
    positions[34][2] = 5.0f; textureGroups[34] = 8;
    positions[35][2] = 5.0f; textureGroups[35] = 8;
    positions[36][2] = 5.0f; textureGroups[36] = 8;
    positions[37][2] = 5.0f; textureGroups[37] = 8;
    positions[38][2] = 5.0f; textureGroups[38] = 8;
    positions[39][2] = 5.0f; textureGroups[39] = 8;
    positions[40][2] = 0.2f; textureGroups[40] = 1;
    positions[41][2] = 0.2f; textureGroups[41] = 1;
    positions[42][2] = 2.0f; textureGroups[42] = 2;
    positions[43][2] = 2.0f; textureGroups[43] = 3;
    positions[44][2] = 2.0f; textureGroups[44] = 5;
    positions[45][2] = 2.0f; textureGroups[45] = 7;
    positions[46][2] = 2.0f; textureGroups[46] = 2;
    positions[47][2] = 2.0f; textureGroups[47] = 3;
    positions[48][2] = 2.0f; textureGroups[48] = 5;
    positions[49][2] = 2.0f; textureGroups[49] = 7;
    positions[50][2] = 2.0f; textureGroups[50] = 2;
    positions[51][2] = 2.0f; textureGroups[51] = 3;
    positions[52][2] = 2.0f; textureGroups[52] = 5;
    positions[53][2] = 2.0f; textureGroups[53] = 7;
    positions[54][2] = 2.0f; textureGroups[54] = 2;
    positions[55][2] = 2.0f; textureGroups[55] = 3;
    positions[56][2] = 2.0f; textureGroups[56] = 5;
    positions[57][2] = 2.0f; textureGroups[57] = 7;
    positions[58][2] = 5.0f; textureGroups[58] = 8;
    positions[59][2] = 5.0f; textureGroups[59] = 8;
    positions[60][2] = 5.0f; textureGroups[60] = 8;
    positions[61][2] = 5.0f; textureGroups[61] = 8;
    positions[62][2] = 5.0f; textureGroups[62] = 8;
    positions[63][2] = 5.0f; textureGroups[63] = 8;
    positions[64][2] = 5.0f; textureGroups[64] = 8;
    positions[65][2] = 5.0f; textureGroups[65] = 8;
    positions[66][2] = 5.0f; textureGroups[66] = 8;
    positions[67][2] = 5.0f; textureGroups[67] = 8;
    positions[68][2] = 5.0f; textureGroups[68] = 8;
    positions[69][2] = 5.0f; textureGroups[69] = 8;
    positions[70][2] = 5.0f; textureGroups[70] = 8;
    positions[71][2] = 5.0f; textureGroups[71] = 8;
    positions[72][2] = 5.0f; textureGroups[72] = 8;


    // Indices 0 to 6 are kind 2, 7 to 39 kind 1 and 40 to 72 kind 0; these kinds decide which face
    // quad and axis swap animateFish uses.
    fishKinds[0][0] = 2; fishKinds[1][0] = 2; fishKinds[2][0] = 2; fishKinds[3][0] = 2; fishKinds[5][0] = 2; fishKinds[6][0] = 2;

    fishKinds[7][0] = 1; fishKinds[8][0] = 1; fishKinds[9][0] = 1; fishKinds[10][0] = 1; fishKinds[11][0] = 1; fishKinds[12][0] = 1;
    fishKinds[13][0] = 1; fishKinds[14][0] = 1; fishKinds[15][0] = 1; fishKinds[16][0] = 1; fishKinds[17][0] = 1; fishKinds[18][0] = 1;
    fishKinds[19][0] = 1; fishKinds[20][0] = 1; fishKinds[21][0] = 1; fishKinds[22][0] = 1; fishKinds[23][0] = 1; fishKinds[24][0] = 1;
    fishKinds[25][0] = 1; fishKinds[26][0] = 1; fishKinds[27][0] = 1; fishKinds[28][0] = 1; fishKinds[29][0] = 1; fishKinds[30][0] = 1;
    fishKinds[31][0] = 1; fishKinds[32][0] = 1; fishKinds[33][0] = 1; fishKinds[34][0] = 1; fishKinds[35][0] = 1; fishKinds[36][0] = 1;
    fishKinds[37][0] = 1; fishKinds[38][0] = 1; fishKinds[39][0] = 1;

    fishKinds[40][0] = 0; fishKinds[41][0] = 0;
    fishKinds[42][0] = 0; fishKinds[43][0] = 0; fishKinds[44][0] = 0; fishKinds[45][0] = 0; fishKinds[46][0] = 0; fishKinds[47][0] = 0;
    fishKinds[48][0] = 0; fishKinds[49][0] = 0; fishKinds[50][0] = 0; fishKinds[51][0] = 0; fishKinds[52][0] = 0; fishKinds[53][0] = 0;
    fishKinds[54][0] = 0; fishKinds[55][0] = 0; fishKinds[56][0] = 0; fishKinds[57][0] = 0; fishKinds[58][0] = 0; fishKinds[59][0] = 0;
    fishKinds[60][0] = 0; fishKinds[61][0] = 0; fishKinds[62][0] = 0; fishKinds[63][0] = 0; fishKinds[64][0] = 0; fishKinds[65][0] = 0;
    fishKinds[66][0] = 0; fishKinds[67][0] = 0; fishKinds[68][0] = 0; fishKinds[69][0] = 0; fishKinds[70][0] = 0; fishKinds[71][0] = 0;
    fishKinds[72][0] = 0;

    // Starting sideways positions; any value above the fish's wrap bound is wrapped to the left
    // edge on the first animateFish call.
    positions[0][0] = 0.0f;
    positions[1][0] = 3.9f;
    positions[2][0] = -2.0f;
    positions[3][0] = 5.0f;
    positions[4][0] = -3.0f;
    positions[5][0] = -6.2f;
    positions[6][0] = -7.5f;

    positions[7][0] = -0.7f;
    positions[8][0] = 0.8f;
    positions[9][0] = 0.0f;
    positions[10][0] = -4.9f;
    positions[11][0] = -2.4f;
    positions[12][0] = 4.8f;
    positions[13][0] = 2.5f;
    positions[14][0] = -3.5f;
    positions[15][0] = -1.0f;
    positions[16][0] = 1.2f;
    positions[17][0] = -5.0f;
    positions[18][0] = -5.0f;
    positions[19][0] = -5.0f;
    positions[20][0] = 3.7f;
    positions[21][0] = 1.8f;
    positions[22][0] = 4.0f;
    positions[23][0] = -3.0f;
    positions[24][0] = -1.7f;
    positions[25][0] = 0.0f;
    positions[26][0] = -1.0f;
    positions[27][0] = -2.0f;
    positions[28][0] = -3.0f;
    positions[29][0] = -4.0f;
    positions[30][0] = -5.0f;
    positions[31][0] = -9.0f;
    positions[32][0] = -8.0f;
    positions[33][0] = -7.0f;
    positions[34][0] = -6.0f;
    positions[35][0] = 6.0f;
    positions[36][0] = 7.0f;
    positions[37][0] = 8.0f;
    positions[38][0] = 9.0f;
    positions[39][0] = 10.0f;

    positions[40][0] = -1.0f;
    positions[41][0] = 0.5f;
    positions[42][0] = -4.8f;
    positions[43][0] = -0.2f;
    positions[44][0] = -2.5f;
    positions[45][0] = 3.6f;
    positions[46][0] = -3.7f;
    positions[47][0] = 2.6f;
    positions[48][0] = 1.1f;
    positions[49][0] = -1.4f;
    positions[50][0] = 4.7f;
    positions[51][0] = -5.0f;
    positions[52][0] = -5.0f;
    positions[53][0] = -5.0f;
    positions[54][0] = 3.0f;
    positions[55][0] = -2.0f;
    positions[56][0] = 2.3f;
    positions[57][0] = 99.0f;
    positions[58][0] = -6.0f;
    positions[59][0] = -7.0f;
    positions[60][0] = -8.0f;
    positions[61][0] = -9.0f;
    positions[62][0] = -10.0f;
    positions[63][0] = 6.0f;
    positions[64][0] = 7.0f;
    positions[65][0] = 8.0f;
    positions[66][0] = 9.0f;
    positions[67][0] = 0.0f;
    positions[68][0] = 1.0f;
    positions[69][0] = 2.0f;
    positions[70][0] = 3.0f;
    positions[71][0] = 4.0f;
    positions[72][0] = 5.0f;

    // Gives every fish a random speed from 0.0025 to just under 0.0055, a starting frame of index
    // mod 24 so sprites are out of step, a random direction of +1 or -1, and a random offset.
    for (int i1 = 0; i1 < frameIndices.length; i1++) {
      speeds[i1] = 0.0025f + random.nextFloat() * 0.003f;
      frameIndices[i1] = i1 % 24;
      if (random.nextBoolean()) {
        fishKinds[i1][1] = 1;
      } else {
        fishKinds[i1][1] = -1;
      }
      if (fishKinds[i1][0] == 2) {
        // Kind 2 offset: base 0.2 * (2z + 1), then minus a random share of twice that, giving a
        // range from -base to base; depth 2.0 gives base 1.0, so the offset falls between -1 and
        // 1.
        positions[i1][1] = 0.2f * ((positions[i1][2]) * 2.0f + 1.0f);
        positions[i1][1]
            = positions[i1][1] - random.nextFloat() * positions[i1][1] * 2.0f;
      } else {
        // Other kinds take an offset from -z up to z; depth 5.0 gives -5 to 5.
        positions[i1][1]
            = random.nextFloat() * ((positions[i1][2]) * 2.0f) - positions[i1][2];
      }
    }

  }

  /**
   * Advances one fish by a frame and draws it. Indices 0, 7, 8, 40 and 41 use a 0 to 95 frame
   * cycle and a pause window of 200 to 300; all others use 0 to 23 and 100 to 200. Each step adds
   * speed * (2z + 1) to x; passing the bound (1.8 * (2z + 1) for kind 2, else 1.5 * (2z + 1))
   * resets speed, sends x to the negative bound, may flip direction, picks a new offset and starts
   * the pause. Near either bound alpha is lowered. glScalef runs before glTranslatef, so the
   * offsets are multiplied by 5 and the x offset is mirrored by the direction.
   */
  private void animateFish(final GL10 gl, final int i1) {

    // The increment happens even while paused, so a paused fish counts up toward the limit that
    // restarts it.
    frameIndices[i1]++;

    /* 緩慢魚 */
    if (i1 == 0 || i1 == 7 || i1 == 8 || i1 == 40 || i1 == 41) {

      // Below 200 the fish is active; from 200 upward it is in its hidden pause.
      if (frameIndices[i1] < 200) {
        // Wraps the frame back to 0 after 95 so frame / 6 stays within 0 to 15, the 16 textures of
        // groups 0 and 1.
        if (frameIndices[i1] > 95) {
          frameIndices[i1] = 0;
        }

        /* 緩慢魚 */
        gl.glPushMatrix();

        // Deeper fish move faster: depth 0.2 with speed 0.004 advances 0.004 * 1.4 = 0.0056 per
        // frame.
        positions[i1][0] += speeds[i1] * ((positions[i1][2]) * 2.0f + 1.0f);

        /* 移動 */
        if (positions[i1][0]
            > (((fishKinds[i1][0] == 2)
                ? 1.8f * ((positions[i1][2]) * 2.0f + 1.0f)
                : 1.5f * ((positions[i1][2]) * 2.0f + 1.0f)))) {
          // Wrap branch: for kind 1 at depth 0.2 the bound is 1.5 * 1.4 = 2.1, so x jumps from
          // just above 2.1 to -2.1 and nothing is drawn this frame.
          speeds[i1] = 0.0025f + random.nextFloat() * 0.003f;
          positions[i1][0]
            = (- ((fishKinds[i1][0] == 2)
                ? 1.8f * ((positions[i1][2]) * 2.0f + 1.0f)
                : 1.5f * ((positions[i1][2]) * 2.0f + 1.0f)));
          // Setting 200 starts the pause; with the increment at the top it lasts until the count
          // passes 300 and is reset to -1.
          frameIndices[i1] = 200;
          if (random.nextBoolean()) {
            fishKinds[i1][1] *= -1;
          }
          if (fishKinds[i1][0] == 2) {
            positions[i1][1] = 0.2f * ((positions[i1][2]) * 2.0f + 1.0f);
            positions[i1][1]
                = positions[i1][1] - random.nextFloat() * positions[i1][1] * 2.0f;
          } else {
            positions[i1][1]
              = random.nextFloat() * ((positions[i1][2]) * 2.0f) - positions[i1][2];
          }
          // Balances the push above because this branch returns without drawing.
          gl.glPopMatrix();

        } else {
          // Fade band: past 60 percent of the bound the alpha is (bound - x) / 0.6, which reaches
          // 0 at the bound; for bound 2.1 and x = 1.8 the alpha is 0.5.
          if (positions[i1][0]
              > (0.6f * ((fishKinds[i1][0] == 2)
                  ? 1.8f * ((positions[i1][2]) * 2.0f + 1.0f)
                  : 1.5f * ((positions[i1][2]) * 2.0f + 1.0f)))) {
            // Only the colour's alpha changes; red, green and blue stay at 1 so the texture keeps
            // its own colours.
            gl.glColor4f(1.0f, 1.0f, 1.0f,
              (( ((fishKinds[i1][0] == 2)
                    ? 1.8f * ((positions[i1][2]) * 2.0f + 1.0f)
                    : 1.5f * ((positions[i1][2]) * 2.0f + 1.0f)))
                      - positions[i1][0]) / 0.6f);
          } else
          if (positions[i1][0]
              < (- 0.6f * ((fishKinds[i1][0] == 2)
                  ? 1.8f * ((positions[i1][2]) * 2.0f + 1.0f)
                  : 1.5f * ((positions[i1][2]) * 2.0f + 1.0f)))) {
            // Mirror of the right-side fade: (bound + x) / 0.6 goes to 0 as x nears the negative
            // bound.
            gl.glColor4f(1.0f, 1.0f, 1.0f,
              (( ((fishKinds[i1][0] == 2)
                    ? 1.8f * ((positions[i1][2]) * 2.0f + 1.0f)
                    : 1.5f * ((positions[i1][2]) * 2.0f + 1.0f)))
                      + positions[i1][0]) / 0.6f);
          }

          /* 描画 */
          if (fishKinds[i1][0] == 0) {
            // Kind 0 uses the first face strip (the z = -0.5 plane) and negates x and depth, so it
            // sits on the opposite side from kind 1.
            gl.glScalef(fishKinds[i1][1] * 5, 5, 5);
            gl.glTranslatef(- (positions[i1][0]), positions[i1][1], - (positions[i1][2]));
            gl.glBindTexture(GL10.GL_TEXTURE_2D,
              fishTextures
                [textureGroups[i1]]
                  [frameIndices[i1] / 6]);
            // Frame / 6 shows each of the 16 images for six calls.
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
          } else
          if (fishKinds[i1][0] == 1) {
            // Kind 1 uses the second face strip (the z = +0.5 plane) with x, offset and depth
            // taken as they are.
            gl.glScalef(fishKinds[i1][1] * 5, 5, 5);
            gl.glTranslatef((positions[i1][0]), positions[i1][1], (positions[i1][2]));
            gl.glBindTexture(GL10.GL_TEXTURE_2D,
              fishTextures
                [textureGroups[i1]]
                  [frameIndices[i1] / 6]);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
          } else {
            gl.glScalef(fishKinds[i1][1] * 5, 5, 5);
            // Kind 2 swaps the axes: depth becomes the height and the random offset becomes the
            // depth, on the horizontal top-face quad.
            gl.glTranslatef((positions[i1][0]), positions[i1][2], (positions[i1][1]));
            gl.glBindTexture(GL10.GL_TEXTURE_2D,
              fishTextures
                [textureGroups[i1]]
                  [frameIndices[i1] / 6]);
            // Vertices 16 to 19 are the top face, the same strip drawScene draws with topTexture.
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
          }

          /* 色の指定 */
          gl.glPopMatrix();

          // Resets the colour so a fade on this fish does not dim the next fish or the cube.
          gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        }

      } else {
        /* 200以上で停止 */
        if (frameIndices[i1] > (200 + 100)) {
          // Setting -1 means the next call increments to 0 and the fish animates again from x at
          // the negative bound.
          frameIndices[i1] = -1;
        }
      }

    } else {

      /* 魚類 */
      if (frameIndices[i1] < 100) {
        // Wraps after 23 so frame / 6 stays within 0 to 3, the four textures these groups load.
        if (frameIndices[i1] > 23) {
          frameIndices[i1] = 0;
        }

        /* 魚類 */
        gl.glPushMatrix();

        // Same motion as the slow branch; depth 5.0 with speed 0.005 gives 0.005 * 11 = 0.055 per
        // frame against a bound of 1.5 * 11 = 16.5.
        positions[i1][0] += speeds[i1] * ((positions[i1][2]) * 2.0f + 1.0f);

        /* 移動 */
        if (positions[i1][0]
            > (((fishKinds[i1][0] == 2)
                ? 1.8f * ((positions[i1][2]) * 2.0f + 1.0f)
                : 1.5f * ((positions[i1][2]) * 2.0f + 1.0f)))) {
          speeds[i1] = 0.0025f + random.nextFloat() * 0.003f;
          positions[i1][0]
            = (- ((fishKinds[i1][0] == 2)
                ? 1.8f * ((positions[i1][2]) * 2.0f + 1.0f)
                : 1.5f * ((positions[i1][2]) * 2.0f + 1.0f)));
          // Pause starts at 100 and ends when the count passes 200, about a hundred calls later.
          frameIndices[i1] = 100;
          if (random.nextBoolean()) {
            fishKinds[i1][1] *= -1;
          }
          if (fishKinds[i1][0] == 2) {
            positions[i1][1] = 0.2f * ((positions[i1][2]) * 2.0f + 1.0f);
            positions[i1][1]
                = positions[i1][1] - random.nextFloat() * positions[i1][1] * 2.0f;
          } else {
            positions[i1][1]
              = random.nextFloat() * ((positions[i1][2]) * 2.0f) - positions[i1][2];
          }
          // Balances the push because no quad is drawn on the frame of the wrap.
          gl.glPopMatrix();

        } else {
          // Same fade rule as the slow branch: for bound 16.5 the fade starts at x = 9.9.
          if (positions[i1][0]
              > (0.6f * ((fishKinds[i1][0] == 2)
                  ? 1.8f * ((positions[i1][2]) * 2.0f + 1.0f)
                  : 1.5f * ((positions[i1][2]) * 2.0f + 1.0f)))) {
            gl.glColor4f(1.0f, 1.0f, 1.0f,
              (( ((fishKinds[i1][0] == 2)
                    ? 1.8f * ((positions[i1][2]) * 2.0f + 1.0f)
                    : 1.5f * ((positions[i1][2]) * 2.0f + 1.0f)))
                      - positions[i1][0]) / 0.6f);
          } else
          if (positions[i1][0]
              < (- 0.6f * ((fishKinds[i1][0] == 2)
                  ? 1.8f * ((positions[i1][2]) * 2.0f + 1.0f)
                  : 1.5f * ((positions[i1][2]) * 2.0f + 1.0f)))) {
            gl.glColor4f(1.0f, 1.0f, 1.0f,
              (( ((fishKinds[i1][0] == 2)
                    ? 1.8f * ((positions[i1][2]) * 2.0f + 1.0f)
                    : 1.5f * ((positions[i1][2]) * 2.0f + 1.0f)))
                      + positions[i1][0]) / 0.6f);
          }

          /* 描画 */
          if (fishKinds[i1][0] == 0) {
            // Kind 0 on the first face strip with negated x and depth; the scale makes the drawn
            // offset five times larger.
            gl.glScalef(fishKinds[i1][1] * 5, 5, 5);
            gl.glTranslatef(- (positions[i1][0]), positions[i1][1], - (positions[i1][2]));
            gl.glBindTexture(GL10.GL_TEXTURE_2D,
              fishTextures
                [textureGroups[i1]]
                  [frameIndices[i1] / 6]);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
          } else
          if (fishKinds[i1][0] == 1) {
            // Kind 1 on the second face strip with unmodified coordinates.
            gl.glScalef(fishKinds[i1][1] * 5, 5, 5);
            gl.glTranslatef((positions[i1][0]), positions[i1][1], (positions[i1][2]));
            gl.glBindTexture(GL10.GL_TEXTURE_2D,
              fishTextures
                [textureGroups[i1]]
                  [frameIndices[i1] / 6]);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
          } else {
            gl.glScalef(fishKinds[i1][1] * 5, 5, 5);
            // Kind 2 puts depth on the vertical axis and the random offset on the depth axis.
            gl.glTranslatef((positions[i1][0]), positions[i1][2], (positions[i1][1]));
            gl.glBindTexture(GL10.GL_TEXTURE_2D,
              fishTextures
                [textureGroups[i1]]
                  [frameIndices[i1] / 6]);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
          }

          /* 色の指定 */
          gl.glPopMatrix();

          // Restores opaque white for the next draw.
          gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        }

      } else {
        /* 100以上で停止 */
        if (frameIndices[i1] > 200) {
          // After -1 the next increment makes the counter 0, which restarts the 0 to 23 cycle.
          frameIndices[i1] = -1;
        }
      }

    }
  }

  /**
   * Clears running; the next setRotationSpeed call then only sets running again and ignores its
   * argument.
   */
  public void pause() {
    running   = false;
  }

  /**
   * While running the new speed is stored; while paused the call only resumes, so a speed passed
   * during a pause is dropped.
   */
  public void setRotationSpeed(final int speed) {
    if (running) {
            rotationSpeed = speed;
        } else {
      running = true;
        }
  }

  /**
   * 描画
   * @param gl                  OpenGL
   * @param aglRotateXY         視点の回転角
   * @param deltaX              未使用
   * @param width               画面の幅
   * @param height              画面の高さ
   * @param showSignup          登録画像を表示するか
   */
  public void drawScene(
      final GL10  gl,
      final float[] aglRotateXY,
      final float deltaX,
      final int width,
      final int height,
      final boolean showSignup) {

    // Any exception while drawing is swallowed, so a failed frame leaves the screen as GL left it
    // instead of stopping the render thread.
    try {
      // Returns without drawing while the face textures are unset.
      if (topTexture == null) {
        return;
      }

      /* カラーバッファとデプスバッファをクリア */
      gl.glClear(GL10.GL_COLOR_BUFFER_BIT
          |      GL10.GL_DEPTH_BUFFER_BIT);


      /* モデルビュー変換行列設定の準備 */
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      // The camera is rebuilt from identity every frame, so nothing accumulates between calls.
      gl.glLoadIdentity();

      /* 頂点バッファ・オブジェクトの転送 */
      gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);

      /* テクスチャ座標バッファ・オブジェクトの転送 */
      gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texCoordBuffer);

      // The look-at target is a unit direction from the origin built from pitch aglRotateXY[1] and
      // yaw aglRotateXY[0] plus the auto-rotation.
      double goalPosX             = 0.0;              // X方向の目標位置
      double goalPosY             = 0.0;              // Y方向の目標位置
      double goalPosZ             = 0.0;              // Z方向の目標位置

      // Only one subtraction is made, so angle drops below 360 only when a single step adds less
      // than 360.
      angle += 0.01431 * rotationSpeed;           // 回転角
      if (!(angle < 360.0)) {                     // 360°を超える？
        angle -= 360.0;                               // 360°戻し
      }

      /* 真上から <= 0 <= 真下から */
      goalPosX = Math.cos(aglRotateXY[1]
                      * Math.PI / 180.0000);
      // Pitch gives height sin(p) and horizontal length cos(p); pitch 0 gives a horizontal view,
      // 90 looks straight up.
      goalPosY = Math.sin(aglRotateXY[1]
                      * Math.PI / 180.0000);

      // The horizontal length is split by yaw: x = cos(p) * cos(yaw), z = cos(p) * sin(yaw); pitch
      // 0 and yaw 90 aim along +z.
      goalPosZ = goalPosX
                   * Math.sin((aglRotateXY[0] + (angle))
                      * Math.PI / 180.0000);
      goalPosX = goalPosX
                   * Math.cos((aglRotateXY[0] + (angle))
                      * Math.PI / 180.0000);

      // The eye stays at the origin, so turning the view rotates the scene around the viewer with
      // +y as up.
      GLU.gluLookAt(gl,
          0.0f, 0.0f, 0.0f,
          (float) goalPosX,
          (float) goalPosY,
          (float) goalPosZ,
          0.0f, 1.0f, 0.0f);

          /* (II) 描画 ***********************************************/

      gl.glPushMatrix();
      // The push, scale and pop keep the factor of 5 to the cube; each fish applies its own scale
      // inside animateFish.
      gl.glScalef(5, 5, 5);

      // Face strips are four vertices apart, so the start indices 0, 4, 8, 12, 16 and 20 follow
      // the vertex array's face order.
      gl.glBindTexture(GL10.GL_TEXTURE_2D, rightTexture[0]);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, leftTexture[0]);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, backTexture[0]);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, frontTexture[0]);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, topTexture[0]);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
      gl.glBindTexture(GL10.GL_TEXTURE_2D, bottomTexture[0]);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);

      gl.glPopMatrix();

      // Fish are drawn in index order after the cube, which decides which sprite covers another
      // where they overlap.
      for (int i1 = 0; i1 < frameIndices.length; i1++) {
        /* アニメ描画 */
        animateFish(gl, i1);
      }

      /* 登録画像の表示 */
      if (showSignup) {
        // Drawn last so it sits over the whole scene.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, signupTexture[0]);

        ((GL11) gl).glTexParameteriv(
            GL10.GL_TEXTURE_2D,
            GL11Ext.GL_TEXTURE_CROP_RECT_OES,
            new int[] { 0, 128, 512, -128 },
            0);
        // view[0] is the left edge and view[2] the width of a centred square area that is as wide
        // as the shorter screen side.
        int view[] = new int[4];

        // For a 1920 by 1080 screen, view[0] = 420 and view[2] = 1080; the image is then drawn at
        // y = 540, 1080 wide and 270 high.
        if (width > height) {
          // Centres the square horizontally in landscape; in portrait it starts at 0 and spans the
          // full width.
          view[0]     = (width - height) / 2;
          view[2]     = height;
        } else {
          view[0]     = 0;
          view[2]     = width;
        }

        /* 描画 */
        ((GL11Ext) gl).glDrawTexfOES(
          view[0], height - view[2] * 0.5f, 0.0f, view[2], view[2] / 4.0f);
      }
    } catch (Exception e) {
      // 描画中の例外は無視する
    }
  }



  /**
   * リソースからテクスチャを読み込む
   *
   * @param gl      OpenGL
   * @param res     リソース
   * @param resId   先頭のリソースID
   * @param num     連続して読み込むリソースの数
   * @return        テクスチャID
   */
  public int[] loadResourceTextures(final GL10 gl,
      final Resources res, final int resId, final int num) {
    // Frames are read from resId, resId + 1 and onward, so each group's resource IDs must be
    // consecutive.
    Bitmap[] bitmap           = new Bitmap[num];

    for (int i1 = 0; i1 < num; i1++) {
      // If a resource cannot be decoded the array slot is null and createTextures fails when it
      // reads that bitmap's size.
      bitmap[i1] = BitmapFactory.decodeResource(res, resId + i1);
    }
    // The returned IDs follow the resource order, so element i holds the image of resId + i.
    return createTextures(gl, bitmap);
  }

  /**
   * ビットマップからテクスチャを作成
   *
   * @param gl        OpenGL
   * @param bitmap    ビットマップ
   * @return          テクスチャID
   */
  public int[] createTextures(final GL10 gl, final Bitmap[] bitmap) {
    // One GL name is generated per bitmap, all in one call before any upload.
    int[] texIds              = new int[bitmap.length];

    /* テクスチャを作成する */
    gl.glGenTextures(bitmap.length, texIds, 0);

    for (int i1 = 0; i1 < bitmap.length; i1++) {

      /*
       * テクスチャがピクセルと合っている時はGL_NEARESTの方がきれい
       * テクスチャを拡縮する様に配置している時はGL_LINEARの方がきれい
       */
      gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[i1]);

      // Holds the whole image as packed ARGB ints, one per pixel.
      int[] textures          = new int[bitmap[i1].getWidth()
                                          * bitmap[i1].getHeight()];

      // A stride equal to the width gives rows packed one after another with no gaps.
      bitmap[i1].getPixels(textures,
                0, bitmap[i1].getWidth(),
                  0, 0, bitmap[i1].getWidth(), bitmap[i1].getHeight());

      /* R と B を入れ替える */
      for (int i2 = 0; i2 < textures.length; i2++) {
        int color             = textures[i2];
        // Turns 0xAARRGGBB into 0xAABBGGRR; for 0xFF112233 the result is 0xFF332211, whose bytes
        // on a little-endian device come out 11 22 33 FF, the red, green, blue, alpha order
        // GL_RGBA with GL_UNSIGNED_BYTE reads.
        textures[i2] =   (color  & 0xff00ff00)
                       | ((color & 0x000000ff) << 16)
            | ((color & 0x00ff0000) >> 16);
      }

      // The upload goes to whichever texture is bound, so the bind at the top of the loop must
      // come first.
      gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0,
          GL10.GL_RGBA,
          bitmap[i1].getWidth(),
          bitmap[i1].getHeight(),
          0,
          GL10.GL_RGBA,
          GL10.GL_UNSIGNED_BYTE,
          IntBuffer.wrap(textures));

      // Linear filtering on both minify and magnify; no mipmaps are uploaded, so a mipmap filter
      // would leave the texture incomplete.
      gl.glTexParameterf(GL10.GL_TEXTURE_2D,
          GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
      gl.glTexParameterf(GL10.GL_TEXTURE_2D,
          GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

      // Recycle comes after the upload, since GL keeps its own copy of the pixels from
      // glTexImage2D and the bitmap is not used again.
      bitmap[i1].recycle();
    }

    // The caller keeps these IDs to bind frames later; they stay valid only as long as this GL
    // context lives.
    return texIds;
  }

}
