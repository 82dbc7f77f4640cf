/*
 * Stand-in for the native library "Joint" (libJoint.so, whose source is not here), which
 * com.example.joint.Joint loads. It implements Joint.convert: smooths the pixels of the Mat at
 * sourceMatAddr in place with a 3x3 box blur (colour channels; alpha is kept) and returns that
 * address. The Mat stand-in (stubs/java/org/opencv/core/Mat.java) lays its block out as
 * int rows, int cols, then rows * cols RGBA bytes.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jlong JNICALL Java_com_example_joint_Joint_convert(JNIEnv *env, jclass cls,
		jlong sourceMatAddr, jint shredPiecesWidth, jint shredPiecesHeight,
		jfloat noisePercent, jfloat smoothPercent)
{
	int *head = (int *) (intptr_t) sourceMatAddr;
	int rows = head[0], cols = head[1];
	unsigned char *px = (unsigned char *) (head + 2);
	size_t size = (size_t) rows * cols * 4;
	unsigned char *src = malloc(size);
	int x, y, c, dx, dy;

	if (src == NULL)
		return 0;
	memcpy(src, px, size);
	for (y = 0; y < rows; y++) {
		for (x = 0; x < cols; x++) {
			for (c = 0; c < 3; c++) {
				int sum = 0, n = 0;
				for (dy = -1; dy <= 1; dy++) {
					for (dx = -1; dx <= 1; dx++) {
						int yy = y + dy, xx = x + dx;
						if (yy < 0 || yy >= rows || xx < 0 || xx >= cols)
							continue;
						sum += src[((size_t) yy * cols + xx) * 4 + c];
						n++;
					}
				}
				px[((size_t) y * cols + x) * 4 + c] = (unsigned char) ((sum + n / 2) / n);
			}
		}
	}
	free(src);
	return sourceMatAddr;
}
