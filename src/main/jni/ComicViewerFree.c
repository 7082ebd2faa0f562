/*
 * libComicViewerFree: ComicViewerAct のネイティブ zip リーダー (minizip)。
 * 一度に開ける書庫は一つ。画像 (.jpg .jpeg .png) と内側の書庫 (.zip .rar) の
 * エントリをそれぞれ名前順に並べ、番号で取り出す。
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unzip.h>

typedef struct {
	char *name;
	unz64_file_pos pos;
	ZPOS64_T size;
	int encrypted;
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
	(*list)[*count].encrypted = (info->flag & 1) != 0;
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
 * index 番目の内側の書庫 (isArchive) または画像を dir に書き出し、dir からの名前を返す。
 * パスワードが要るのに無いか違うときは何も残さず "param error"。
 */
JNIEXPORT jstring JNICALL Java_jp_melrara_ComicViewerFree_ComicViewerAct_ExtractArchive(
		JNIEnv *env, jobject self, jint index, jstring dir, jboolean isArchive, jstring password)
{
	Entry *list = isArchive ? g_inners : g_images;
	int count = isArchive ? g_innerCount : g_imageCount;
	const char *cdir, *cpw = NULL;
	char outName[64], outPath[4096];
	char buf[65536];
	ZPOS64_T done = 0;
	FILE *out;
	int n, err, closeErr;
	Entry *e;

	g_progress = 0;
	if (g_zip == NULL || index < 0 || index >= count)
		return (*env)->NewStringUTF(env, "param error");
	e = &list[index];
	if (password != NULL)
		cpw = (*env)->GetStringUTFChars(env, password, NULL);
	if (e->encrypted && (cpw == NULL || cpw[0] == '\0')) {
		if (cpw != NULL)
			(*env)->ReleaseStringUTFChars(env, password, cpw);
		return (*env)->NewStringUTF(env, "param error");
	}

	snprintf(outName, sizeof(outName), "%s%d%s", isArchive ? "inner" : "page", index,
			lower_ext(e->name));
	cdir = (*env)->GetStringUTFChars(env, dir, NULL);
	snprintf(outPath, sizeof(outPath), "%s%s", cdir, outName);
	(*env)->ReleaseStringUTFChars(env, dir, cdir);

	err = unzGoToFilePos64(g_zip, &e->pos);
	if (err == UNZ_OK)
		err = unzOpenCurrentFilePassword(g_zip, e->encrypted ? cpw : NULL);
	if (cpw != NULL)
		(*env)->ReleaseStringUTFChars(env, password, cpw);
	if (err != UNZ_OK)
		return (*env)->NewStringUTF(env, "param error");

	out = fopen(outPath, "wb");
	if (out == NULL) {
		unzCloseCurrentFile(g_zip);
		return (*env)->NewStringUTF(env, "param error");
	}
	while ((n = unzReadCurrentFile(g_zip, buf, sizeof(buf))) > 0) {
		fwrite(buf, 1, n, out);
		done += n;
		if (e->size > 0)
			g_progress = (int) (done * 100 / e->size);
	}
	fclose(out);
	closeErr = unzCloseCurrentFile(g_zip);
	if (n < 0 || closeErr != UNZ_OK) {
		/* 読めない、または CRC が合わない: パスワード違い */
		remove(outPath);
		return (*env)->NewStringUTF(env, "param error");
	}
	g_progress = 100;
	return (*env)->NewStringUTF(env, outName);
}
