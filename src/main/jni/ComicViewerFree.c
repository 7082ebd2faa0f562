/*
 * libComicViewerFree: ComicViewerAct のネイティブ zip リーダー (minizip)。
 * 一度に開ける書庫は一つ。画像 (.jpg .jpeg .png) と内側の書庫 (.zip .rar) の
 * エントリをそれぞれ名前順に並べ、番号で取り出す。
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <strings.h>
#include <unzip.h>
#include <zlib.h>

typedef struct {
	char *name;
	unz64_file_pos pos;
	ZPOS64_T size;
	ZPOS64_T packed;
	uLong crc;
	uLong dosDate;
	uLong flag;
} Entry;

static unzFile g_zip = NULL;
static Entry *g_images = NULL, *g_inners = NULL;
static int g_imageCount = 0, g_innerCount = 0;
static volatile int g_progress = 0;

static int has_ext(const char *name, const char *ext)
{
	size_t n = strlen(name), e = strlen(ext);
	return n > e && strcasecmp(name + n - e, ext) == 0;
}

/* 拡張子 (小文字、ドット付き) */
static const char *lower_ext(const char *name)
{
	static const char *exts[] = { ".jpeg", ".jpg", ".png", ".zip", ".rar" };
	size_t i;
	for (i = 0; i < sizeof(exts) / sizeof(exts[0]); i++) {
		if (has_ext(name, exts[i]))
			return exts[i];
	}
	return "";
}

static int compare_entry(const void *a, const void *b)
{
	return strcmp(((const Entry *) a)->name, ((const Entry *) b)->name);
}

static void free_entries(Entry **list, int *count)
{
	int i;
	for (i = 0; i < *count; i++)
		free((*list)[i].name);
	free(*list);
	*list = NULL;
	*count = 0;
}

static void close_zip(void)
{
	if (g_zip != NULL) {
		unzClose(g_zip);
		g_zip = NULL;
	}
	free_entries(&g_images, &g_imageCount);
	free_entries(&g_inners, &g_innerCount);
}

static void append(Entry **list, int *count, const char *name, unz64_file_pos pos,
		const unz_file_info64 *info)
{
	*list = realloc(*list, sizeof(Entry) * (*count + 1));
	(*list)[*count].name = strdup(name);
	(*list)[*count].pos = pos;
	(*list)[*count].size = info->uncompressed_size;
	(*list)[*count].packed = info->compressed_size;
	(*list)[*count].crc = info->crc;
	(*list)[*count].dosDate = info->dosDate;
	(*list)[*count].flag = info->flag;
	(*count)++;
}

/* バイトを一文字ずつ (ISO-8859-1) 文字列にする */
static jstring latin1_string(JNIEnv *env, const char *s)
{
	jsize n = (jsize) strlen(s), i;
	jchar *chars = malloc(sizeof(jchar) * (n + 1));
	jstring ret;
	for (i = 0; i < n; i++)
		chars[i] = (unsigned char) s[i];
	ret = (*env)->NewString(env, chars, n);
	free(chars);
	return ret;
}

JNIEXPORT jint JNICALL Java_jp_melrara_ComicViewerFree_ComicViewerAct_OpenZipFile(
		JNIEnv *env, jobject self, jstring path)
{
	const char *cpath;
	char name[4096];
	unz_file_info64 info;
	unz64_file_pos pos;
	int err;

	close_zip();
	cpath = (*env)->GetStringUTFChars(env, path, NULL);
	g_zip = unzOpen64(cpath);
	(*env)->ReleaseStringUTFChars(env, path, cpath);
	if (g_zip == NULL)
		return 0;

	for (err = unzGoToFirstFile(g_zip); err == UNZ_OK; err = unzGoToNextFile(g_zip)) {
		if (unzGetCurrentFileInfo64(g_zip, &info, name, sizeof(name), NULL, 0, NULL, 0) != UNZ_OK)
			continue;
		if (name[0] == '\0' || name[strlen(name) - 1] == '/')
			continue; /* ディレクトリ */
		unzGetFilePos64(g_zip, &pos);
		if (has_ext(name, ".jpg") || has_ext(name, ".jpeg") || has_ext(name, ".png"))
			append(&g_images, &g_imageCount, name, pos, &info);
		else if (has_ext(name, ".zip") || has_ext(name, ".rar"))
			append(&g_inners, &g_innerCount, name, pos, &info);
	}
	qsort(g_images, g_imageCount, sizeof(Entry), compare_entry);
	qsort(g_inners, g_innerCount, sizeof(Entry), compare_entry);
	return 1;
}

JNIEXPORT jint JNICALL Java_jp_melrara_ComicViewerFree_ComicViewerAct_GetCount(
		JNIEnv *env, jobject self)
{
	return g_imageCount;
}

JNIEXPORT jint JNICALL Java_jp_melrara_ComicViewerFree_ComicViewerAct_GetInnerCount(
		JNIEnv *env, jobject self)
{
	return g_innerCount;
}

JNIEXPORT jint JNICALL Java_jp_melrara_ComicViewerFree_ComicViewerAct_GetProgress(
		JNIEnv *env, jobject self)
{
	return g_progress;
}

JNIEXPORT jstring JNICALL Java_jp_melrara_ComicViewerFree_ComicViewerAct_GetFile(
		JNIEnv *env, jobject self, jint index)
{
	if (index < 0 || index >= g_innerCount)
		return latin1_string(env, "");
	return latin1_string(env, g_inners[index].name);
}

JNIEXPORT void JNICALL Java_jp_melrara_ComicViewerFree_ComicViewerAct_CloseFile(
		JNIEnv *env, jobject self)
{
	close_zip();
}

/* 名前のバイト列が正しい UTF-8 なら "UTF-8"、そうでなければ "Shift_JIS" */
JNIEXPORT jstring JNICALL Java_jp_melrara_ComicViewerFree_ComicViewerAct_ChkEncode(
		JNIEnv *env, jobject self, jstring nm)
{
	jsize n = (*env)->GetStringLength(env, nm), i = 0;
	const jchar *s = (*env)->GetStringChars(env, nm, NULL);
	int valid = 1;
	while (i < n && valid) {
		unsigned c = s[i] & 0xff;
		int follow = 0, k;
		if (c < 0x80)
			follow = 0;
		else if (c >= 0xc2 && c <= 0xdf)
			follow = 1;
		else if (c >= 0xe0 && c <= 0xef)
			follow = 2;
		else if (c >= 0xf0 && c <= 0xf4)
			follow = 3;
		else
			valid = 0;
		for (k = 1; valid && k <= follow; k++) {
			if (i + k >= n || (s[i + k] & 0xc0) != 0x80)
				valid = 0;
		}
		i += follow + 1;
	}
	(*env)->ReleaseStringChars(env, nm, s);
	return (*env)->NewStringUTF(env, valid ? "UTF-8" : "Shift_JIS");
}

/*
 * 従来の zip 暗号 (ZipCrypto)。Debian の minizip は復号なしで作られているので、
 * 暗号化されたエントリは生のまま読んでここで復号する。
 */
static void zc_update(uint32_t *k, int c)
{
	const z_crc_t *t = get_crc_table();
	k[0] = t[(k[0] ^ c) & 0xff] ^ (k[0] >> 8);
	k[1] = (k[1] + (k[0] & 0xff)) * 134775813u + 1;
	k[2] = t[(k[2] ^ (k[1] >> 24)) & 0xff] ^ (k[2] >> 8);
}

static int zc_decode(uint32_t *k, int c)
{
	uint32_t temp = (k[2] & 0xffff) | 2;
	c ^= ((temp * (temp ^ 1)) >> 8) & 0xff;
	zc_update(k, c);
	return c;
}

/* 展開したデータを書き出し、CRC を更新する */
static void put(FILE *out, const Bytef *data, uInt n, uLong *crc)
{
	fwrite(data, 1, n, out);
	*crc = crc32(*crc, data, n);
}

/* 暗号化されたエントリを password で復号して out に書く。成功で 1 */
static int extract_encrypted(const Entry *e, const char *password, FILE *out)
{
	static Bytef in[65536], buf[65536];
	uint32_t keys[3] = { 305419896u, 591751049u, 878082192u };
	int method, level, n, i, zerr = Z_OK;
	unsigned char head[12];
	uLong crc = crc32(0L, Z_NULL, 0);
	ZPOS64_T done = 0;
	z_stream zs;
	const char *p;

	if (unzOpenCurrentFile2(g_zip, &method, &level, 1) != UNZ_OK)
		return 0;
	for (p = password; *p != '\0'; p++)
		zc_update(keys, (unsigned char) *p);
	n = unzReadCurrentFile(g_zip, head, sizeof(head));
	for (i = 0; i < n; i++)
		head[i] = (unsigned char) zc_decode(keys, head[i]);
	/* 暗号ヘッダの最後のバイトは CRC (データ記述子付きなら時刻) の上位バイト */
	if (n != sizeof(head) || head[11] != (((e->flag & 8) ? e->dosDate >> 8 : e->crc >> 24) & 0xff)
			|| (method != 0 && method != Z_DEFLATED)) {
		unzCloseCurrentFile(g_zip);
		return 0;
	}
	memset(&zs, 0, sizeof(zs));
	if (method == Z_DEFLATED && inflateInit2(&zs, -MAX_WBITS) != Z_OK) {
		unzCloseCurrentFile(g_zip);
		return 0;
	}
	while (zerr == Z_OK && (n = unzReadCurrentFile(g_zip, in, sizeof(in))) > 0) {
		for (i = 0; i < n; i++)
			in[i] = (Bytef) zc_decode(keys, in[i]);
		done += n;
		g_progress = (int) (done * 100 / (e->packed > 0 ? e->packed : 1));
		if (method == 0) {
			put(out, in, n, &crc);
			continue;
		}
		zs.next_in = in;
		zs.avail_in = n;
		do {
			zs.next_out = buf;
			zs.avail_out = sizeof(buf);
			zerr = inflate(&zs, Z_NO_FLUSH);
			put(out, buf, sizeof(buf) - zs.avail_out, &crc);
		} while (zerr == Z_OK && zs.avail_out == 0);
		if (zerr == Z_STREAM_END)
			break;
	}
	if (method == Z_DEFLATED)
		inflateEnd(&zs);
	unzCloseCurrentFile(g_zip);
	return n >= 0 && (zerr == Z_OK || zerr == Z_STREAM_END) && crc == e->crc;
}

/* 暗号化されていないエントリを out に書く。成功で 1 */
static int extract_plain(const Entry *e, FILE *out)
{
	static char buf[65536];
	ZPOS64_T done = 0;
	int n;

	if (unzOpenCurrentFile(g_zip) != UNZ_OK)
		return 0;
	while ((n = unzReadCurrentFile(g_zip, buf, sizeof(buf))) > 0) {
		fwrite(buf, 1, n, out);
		done += n;
		g_progress = (int) (done * 100 / (e->size > 0 ? e->size : 1));
	}
	/* unzCloseCurrentFile は CRC が合わなければエラー */
	return unzCloseCurrentFile(g_zip) == UNZ_OK && n == 0;
}

/*
 * index 番目の内側の書庫 (isArchive) または画像を dir に書き出し、dir からの名前を返す。
 * パスワードが要るのに無いか違うときは何も残さず "param error"。
 */
JNIEXPORT jstring JNICALL Java_jp_melrara_ComicViewerFree_ComicViewerAct_ExtractArchive(
		JNIEnv *env, jobject self, jint index, jstring dir, jboolean isArchive, jstring password)
{
	Entry *list = isArchive ? g_inners : g_images;
	int count = isArchive ? g_innerCount : g_imageCount;
	const char *cdir, *cpw;
	char outName[64], outPath[4096];
	FILE *out;
	int ok;
	Entry *e;

	g_progress = 0;
	if (g_zip == NULL || index < 0 || index >= count)
		return (*env)->NewStringUTF(env, "param error");
	e = &list[index];

	snprintf(outName, sizeof(outName), "%s%d%s", isArchive ? "inner" : "page", index,
			lower_ext(e->name));
	cdir = (*env)->GetStringUTFChars(env, dir, NULL);
	snprintf(outPath, sizeof(outPath), "%s%s", cdir, outName);
	(*env)->ReleaseStringUTFChars(env, dir, cdir);

	if (unzGoToFilePos64(g_zip, &e->pos) != UNZ_OK || (out = fopen(outPath, "wb")) == NULL)
		return (*env)->NewStringUTF(env, "param error");
	if (e->flag & 1) {
		cpw = (password != NULL) ? (*env)->GetStringUTFChars(env, password, NULL) : NULL;
		ok = cpw != NULL && cpw[0] != '\0' && extract_encrypted(e, cpw, out);
		if (cpw != NULL)
			(*env)->ReleaseStringUTFChars(env, password, cpw);
	} else {
		ok = extract_plain(e, out);
	}
	fclose(out);
	if (!ok) {
		/* パスワードが無い、違う、または壊れている */
		remove(outPath);
		return (*env)->NewStringUTF(env, "param error");
	}
	g_progress = 100;
	return (*env)->NewStringUTF(env, outName);
}
