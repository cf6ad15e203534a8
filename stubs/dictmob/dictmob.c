/*
 * 本地库 libDictMob 的替身：DictJni（词典）、ReciteJni（记忆本）、NoteViewBean 的全部 native 方法。
 * Stand-in for the native library libDictMob (no registry serves it).
 * It works on its own plain files:
 *  - Dictionaries <public>/yhdict.dic (English->Chinese) and hydict.dic (Chinese), copied from
 *    res/raw/yhdict_dic and hydict_dic: UTF-8 lines "word TAB phonetic TAB senses TAB entry HTML",
 *    senses separated by two spaces; a line starting with '#' is the page template (GetDictInfo).
 *    An entry with no entry HTML has no result (GetWordInfoBeanByItemNo, List_GetResult, HY_LoadResult: null).
 *    Item number of an English word = its index in the list sorted case-insensitively (byte order).
 *  - Sounds <public>/dictsnd.kjs (may be absent): records "word TAB length LF" + that many MP3 bytes.
 *  - Memo store <work>/user_memo, rewritten on every change: per item one line
 *    "table curve tests errors flags due qlen alen pslen imglen mp3len otherlen", then the raw bytes
 *    of question, answer, phonetic, image, sound, other, then LF.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libDictMob.so dictmob.c
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define DJ(t, n) JNIEXPORT t JNICALL Java_com_alrelor_android_app_dict_jni_DictJni_##n
#define RJ(t, n) JNIEXPORT t JNICALL Java_com_alrelor_android_app_recite_jni_ReciteJni_##n
#define NV(t, n) JNIEXPORT t JNICALL Java_com_alrelor_android_app_recite_bean_NoteViewBean_##n
#define ENV JNIEnv *env, jobject self

/* ======================== JNI 辅助 ======================== */
static char *cstr(JNIEnv *env, jstring s)	/* Java 字符串的 malloc 副本，null 得 NULL */
{
	const char *u;
	char *r;
	if (!s)
		return NULL;
	u = (*env)->GetStringUTFChars(env, s, NULL);
	r = strdup(u);
	(*env)->ReleaseStringUTFChars(env, s, u);
	return r;
}

static jstring jstr(JNIEnv *env, const char *s)
{
	return s ? (*env)->NewStringUTF(env, s) : NULL;
}

static jbyteArray jbytes(JNIEnv *env, const void *p, long n)
{
	jbyteArray a;
	if (!p || n <= 0)
		return NULL;
	a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, p);
	return a;
}

static char *bytesOf(JNIEnv *env, jbyteArray a, int *n)	/* byte[] 的 malloc 副本 */
{
	char *p;
	*n = a ? (*env)->GetArrayLength(env, a) : 0;
	if (!*n)
		return NULL;
	p = malloc(*n);
	(*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *)p);
	return p;
}

static jobject jnew(JNIEnv *env, const char *cls)
{
	jclass c = (*env)->FindClass(env, cls);
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static jfieldID fid(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
}

static void setStr(JNIEnv *env, jobject o, const char *name, const char *v)
{
	(*env)->SetObjectField(env, o, fid(env, o, name, "Ljava/lang/String;"), jstr(env, v));
}

static char *readFile(const char *path, long *len)	/* 整个文件，末尾补 0 */
{
	FILE *f = fopen(path, "rb");
	char *b;
	if (!f)
		return NULL;
	fseek(f, 0, SEEK_END);
	*len = ftell(f);
	rewind(f);
	b = malloc(*len + 1);
	*len = fread(b, 1, *len, f);
	b[*len] = 0;
	fclose(f);
	return b;
}

/* ======================== 词典 ======================== */
typedef struct { char *w, *pho, *des, *html; } Entry;
typedef struct { char *text, *tpl; Entry *e; long n; } Dict;

static Dict en, hy, *cur = &en;	/* 英汉、汉语词典；cur 为 List_* 当前使用的列表 */
static char sndPath[1024];

static char *cut(char **p, int c)	/* 取到分隔符 c 为止的一段 */
{
	char *s = *p, *t = strchr(s, c);
	if (t) {
		*t = 0;
		*p = t + 1;
	} else
		*p = s + strlen(s);
	return s;
}

static int byWord(const void *a, const void *b)
{
	return strcasecmp(((const Entry *)a)->w, ((const Entry *)b)->w);
}

static void closeDict(Dict *d)
{
	free(d->text);
	free(d->e);
	memset(d, 0, sizeof *d);
}

static void parseDict(Dict *d, char *text)	/* 拆行成词条并排序；text 归词典所有 */
{
	char *p = text, *line;
	Entry *e;
	d->text = text;
	while (*p) {
		line = cut(&p, '\n');
		line[strcspn(line, "\r")] = 0;
		if (*line == '#') {
			if (!d->tpl)
				d->tpl = line;
		} else if (*line) {
			d->e = realloc(d->e, (d->n + 1) * sizeof *e);
			e = d->e + d->n++;
			e->w = cut(&line, '\t');
			e->pho = cut(&line, '\t');
			e->des = cut(&line, '\t');
			e->html = line;
		}
	}
	qsort(d->e, d->n, sizeof *d->e, byWord);
}

static long lower(Dict *d, const char *k)	/* 第一个不小于 k 的词条 */
{
	long lo = 0, hi = d->n, m;
	while (lo < hi) {
		m = (lo + hi) / 2;
		if (strcasecmp(d->e[m].w, k) < 0)
			lo = m + 1;
		else
			hi = m;
	}
	return lo;
}

static long exact(Dict *d, const char *k)
{
	long i = lower(d, k);
	return i < d->n && !strcasecmp(d->e[i].w, k) ? i : -1;
}

static long common(const char *w, const char *k)	/* 共同前缀的字节数，按整字计 */
{
	long i = 0;
	while (k[i] && tolower((unsigned char)w[i]) == tolower((unsigned char)k[i]))
		i++;
	while (i && (k[i] & 0xC0) == 0x80)
		i--;
	return i;
}

static long nearest(Dict *d, const char *k)	/* 前缀最接近的词条，连首字都不同则 -1 */
{
	long i = lower(d, k);
	if (i == d->n || (i > 0 && common(d->e[i - 1].w, k) > common(d->e[i].w, k)))
		i--;
	return i >= 0 && common(d->e[i].w, k) > 0 ? i : -1;
}

static jbyteArray sound(JNIEnv *env, const char *w)
{
	FILE *f = *sndPath ? fopen(sndPath, "rb") : NULL;
	char name[256], *b;
	long len;
	jbyteArray r = NULL;
	if (!f)
		return NULL;
	while (!r && fscanf(f, "%255[^\t]\t%ld", name, &len) == 2 && fgetc(f) == '\n') {
		if (strcasecmp(name, w)) {
			fseek(f, len, SEEK_CUR);
			continue;
		}
		b = malloc(len);
		r = jbytes(env, b, fread(b, 1, len, f));
		free(b);
	}
	fclose(f);
	return r;
}

static jobject wordBean(JNIEnv *env, Dict *d, jlong i)
{
	jobject o;
	if (i < 0 || i >= d->n)
		return NULL;
	o = jnew(env, "com/alrelor/android/app/dict/bean/WordBean");
	setStr(env, o, "word", d->e[i].w);
	setStr(env, o, "pho", d->e[i].pho);
	setStr(env, o, "des", d->e[i].des);
	(*env)->SetLongField(env, o, fid(env, o, "itemNo", "J"), i);
	return o;
}

static jobject infoBean(JNIEnv *env, Dict *d, jlong i)	/* 详解 HTML 填入模板的 #WORD_EXT#；没有详解则 NULL */
{
	jobject o;
	if (i < 0 || i >= d->n || !*d->e[i].html)
		return NULL;
	o = jnew(env, "com/alrelor/android/app/dict/bean/WordInfoBean");
	(*env)->SetIntField(env, o, fid(env, o, "type", "I"), 2);
	setStr(env, o, "info", d->e[i].html);
	(*env)->SetObjectField(env, o, fid(env, o, "soundData", "[B"), sound(env, d->e[i].w));
	return o;
}

static jstring openDict(JNIEnv *env, Dict *d, char *text, const char *path)
{
	char msg[1100];
	closeDict(d);
	if (text)
		parseDict(d, text);
	if (d->n)
		return NULL;
	snprintf(msg, sizeof msg, "%s: %s", text ? "词典没有词条" : "无法读取词典", path);
	return jstr(env, msg);
}

DJ(jstring, OpenDict)(ENV, jobjectArray paths, jstring snd, jstring temp, jint example, jint associate)
{
	int i, n = (*env)->GetArrayLength(env, paths);
	long len, size = 0;
	char *all = calloc(1, 1), *path = NULL, *s;
	jstring err;
	for (i = 0; all && i < n; i++) {	/* 多个词典文件合成一个列表 */
		free(path);
		path = cstr(env, (*env)->GetObjectArrayElement(env, paths, i));
		if (!(s = readFile(path, &len))) {
			free(all);
			all = NULL;
			break;
		}
		all = realloc(all, size + len + 2);
		memcpy(all + size, s, len);
		size += len;
		all[size++] = '\n';
		all[size] = 0;
		free(s);
	}
	err = openDict(env, &en, all, path ? path : "");
	free(path);
	s = cstr(env, snd);
	snprintf(sndPath, sizeof sndPath, "%s", s ? s : "");
	free(s);
	return err;
}

DJ(void, CloseDict)(ENV) { closeDict(&en); }

DJ(jbyteArray, GetDictInfo)(ENV) { return en.tpl ? jbytes(env, en.tpl, strlen(en.tpl)) : NULL; }

DJ(jobject, GetWordInfoBeanByItemNo)(ENV, jlong i) { return infoBean(env, &en, i); }

DJ(jobject, GetWordByItemNo)(ENV, jlong i) { return wordBean(env, &en, i); }

DJ(jlong, FindWord)(ENV, jstring word)
{
	char *w = cstr(env, word);
	long i = exact(&en, w);
	free(w);
	return i < 0 ? 0xFFFFFFFFLL : i;
}

DJ(jbyteArray, GetSoundByWord)(ENV, jstring word)
{
	char *w = cstr(env, word);
	jbyteArray r = sound(env, w);
	free(w);
	return r;
}

DJ(jstring, HY_1Open)(ENV, jstring file)
{
	char *path = cstr(env, file);
	long len;
	jstring err = openDict(env, &hy, readFile(path, &len), path);
	free(path);
	return err;
}

DJ(void, HY_1Close)(ENV) { closeDict(&hy); }

DJ(void, HY_1Begin_1Use)(ENV) { cur = &hy; }

DJ(void, HY_1End_1Use)(ENV) { cur = &en; }

DJ(jobject, HY_1LoadResult)(ENV, jstring key)
{
	char *k = cstr(env, key);
	jobject r = infoBean(env, &hy, exact(&hy, k));
	free(k);
	return r;
}

DJ(void, List_1Begin)(ENV) { cur = &en; }

DJ(jlong, List_1Count)(ENV) { return cur->n; }

DJ(jobject, List_1GetItemName)(ENV, jlong i) { return wordBean(env, cur, i); }

DJ(jlong, List_1FindItem)(ENV, jstring key)
{
	char *k = cstr(env, key);
	long i = nearest(cur, k);
	free(k);
	return i;
}

DJ(jobject, List_1GetResult)(ENV, jlong i) { return infoBean(env, cur, i); }

/* ======================== 记忆本 ======================== */
enum { T_CHECK = 0, T_ENGLISH = 1, T_QA = 2, T_BS = 3 };	/* 表：家长检查、英语、问答、填空 */
enum { F_IMG = 1, F_MP3 = 2, F_OTHER = 4, F_PRE_ERROR = 0x20 };
enum { GROUP = 15, INPUT_MAX = 15, KEYS = 14 };

typedef struct { char *p; int n; } Blob;
typedef struct {
	int tbl, curve, test, err, flags, del;
	long long due;	/* 下次复习时间(秒) */
	char *s[3];	/* 问题、答案、音标 */
	Blob m[3];	/* 图片、声音、其它 */
} Item;

static const int DAYS[16] = { 0, 1, 2, 4, 7, 15, 30, 60, 90, 120, 150, 180, 240, 300, 365, 365 };	/* 记忆曲线 */

static Item *it;	/* 删除的项只做标记，编号(下标)不变 */
static int nIt, table = T_ENGLISH;
static char dbPath[1024];
static long long passed;	/* Debug_Test_PassADay 累计的秒数 */
static int *view, nView, viewType;	/* 列表视图：项的下标 */

static struct {	/* 测试过程，与列表视图分开 */
	int *items, n, tbl, enable, dataType, group, groups;
	int *missed, *tries;	/* 按过程内序号：本次答错过、已测次数 */
	int *q, nq, pos;	/* 本组的步骤：过程内序号，浏览步骤为 -1-序号 */
	int type, sel[4], result, ended;	/* 当前步骤 */
} T;

static long long now(void) { return time(NULL) + passed; }

static void freeItem(Item *x)
{
	int i;
	for (i = 0; i < 3; i++) {
		free(x->s[i]);
		free(x->m[i].p);
	}
	memset(x, 0, sizeof *x);
	x->del = 1;
}

static void saveDB(void)
{
	FILE *f = fopen(dbPath, "wb");
	Item *x;
	int i;
	if (!f)
		return;
	for (x = it; x < it + nIt; x++) {
		if (x->del)
			continue;
		fprintf(f, "%d %d %d %d %d %lld", x->tbl, x->curve, x->test, x->err, x->flags & F_PRE_ERROR, x->due);
		for (i = 0; i < 3; i++)
			fprintf(f, " %d", x->s[i] ? (int)strlen(x->s[i]) : 0);
		for (i = 0; i < 3; i++)
			fprintf(f, " %d", x->m[i].n);
		fputc('\n', f);
		for (i = 0; i < 3; i++)
			if (x->s[i])
				fputs(x->s[i], f);
		for (i = 0; i < 3; i++)
			fwrite(x->m[i].p, 1, x->m[i].n, f);
		fputc('\n', f);
	}
	fclose(f);
}

static Item *newItem(int tbl)
{
	it = realloc(it, (nIt + 1) * sizeof *it);
	memset(it + nIt, 0, sizeof *it);
	it[nIt].tbl = tbl;
	return it + nIt++;
}

static char *readN(FILE *f, int n)	/* 读 n 字节，0 字节得 NULL */
{
	char *p;
	if (n <= 0)
		return NULL;
	p = malloc(n + 1);
	p[fread(p, 1, n, f)] = 0;
	return p;
}

static void loadDB(void)
{
	FILE *f = fopen(dbPath, "rb");
	Item x;
	int i, len[6];
	while (nIt)
		freeItem(it + --nIt);
	nView = 0;
	while (f && fscanf(f, "%d %d %d %d %d %lld %d %d %d %d %d %d", &x.tbl, &x.curve, &x.test, &x.err,
			&x.flags, &x.due, len, len + 1, len + 2, len + 3, len + 4, len + 5) == 12 && fgetc(f) == '\n') {
		x.del = 0;
		for (i = 0; i < 3; i++)
			x.s[i] = readN(f, len[i]);
		for (i = 0; i < 3; i++) {
			x.m[i].n = len[3 + i];
			x.m[i].p = readN(f, len[3 + i]);
		}
		*newItem(0) = x;
	}
	if (f)
		fclose(f);
}

static int haveItem(const char *q)	/* 当前表中问题为 q 的项，没有为 -1 */
{
	int i;
	for (i = 0; q && i < nIt; i++)
		if (!it[i].del && it[i].tbl == table && it[i].s[0] && !strcmp(it[i].s[0], q))
			return i;
	return -1;
}

static void setStrOwn(char **dst, char *v)	/* 接管 v；空串当作没有 */
{
	if (!v)
		return;
	free(*dst);
	*dst = *v ? v : NULL;
	if (!*v)
		free(v);
}

static void setBlob(Blob *b, char *p, int n)
{
	if (!p)
		return;
	free(b->p);
	b->p = p;
	b->n = n;
}

/* 加入当前表(接管各字符串)；问题已有则更新给出的内容 */
static Item *add(char *q, char *a, char *ps)
{
	int i = haveItem(q);
	Item *x;
	if (!q || !*q) {
		free(q);
		free(a);
		free(ps);
		return NULL;
	}
	x = i < 0 ? newItem(table) : it + i;
	setStrOwn(&x->s[0], q);
	setStrOwn(&x->s[1], a);
	setStrOwn(&x->s[2], ps);
	return x;
}

static void addItem(JNIEnv *env, jstring q, jstring a, jstring ps, jbyteArray img, jbyteArray mp3)
{
	Item *x = add(cstr(env, q), cstr(env, a), cstr(env, ps));
	char *p;
	int n;
	if (!x)
		return;
	p = bytesOf(env, img, &n);
	setBlob(&x->m[0], p, n);
	p = bytesOf(env, mp3, &n);
	setBlob(&x->m[1], p, n);
}

static int flags(Item *x)
{
	return (x->flags & F_PRE_ERROR) | (x->m[0].n ? F_IMG : 0) | (x->m[1].n ? F_MP3 : 0) | (x->m[2].n ? F_OTHER : 0);
}

static int match(Item *x, int type)	/* 视图的数据类型 */
{
	int due = x->test && x->due <= now();
	switch (type) {
	case 1: return 1;	/* 全部 */
	case 2: return due;	/* 复习：学过且到期 */
	case 3: return x->curve > 0;	/* 可删除：上次一次就答对(已记住) */
	case 4: return x->err && ((x->flags & F_PRE_ERROR) || x->err * 3 >= x->test);	/* 难点：错词 */
	case 5: return !x->test || due;	/* 自动：预习加复习 */
	case 6: return x->flags & F_PRE_ERROR;	/* 上一次学错 */
	case 7: return x->test > 0;	/* 问答检查：学过的 */
	case 0xFF: return !x->test;	/* 预习：没学过 */
	}
	return 0;
}

static int inView(int i, int type)	/* 当前表中属于该视图的项 */
{
	return !it[i].del && it[i].tbl == table && match(it + i, type);
}

static int loadView(int type)
{
	int i;
	view = realloc(view, (nIt + 1) * sizeof *view);
	viewType = type;
	for (nView = i = 0; i < nIt; i++)
		if (inView(i, type))
			view[nView++] = i;
	return nView;
}

static void deleteWhere(int tbl)
{
	int i;
	for (i = 0; i < nIt; i++)
		if (!it[i].del && it[i].tbl == tbl)
			freeItem(it + i);
	nView = 0;
	saveDB();
}

/* 视图项/测试步骤 → Java 的 SetData 字节：NoteInfoBean 部分 */
static int ulen(const char *s)	/* 长度占一个字节，截在整字处 */
{
	int n = s ? strlen(s) : 0;
	if (n > 255)
		for (n = 255; (s[n] & 0xC0) == 0x80; n--)
			;
	return n;
}

static int infoBytes(unsigned char *b, Item *x)
{
	int i, n = 8, l[3], fl = flags(x);
	for (i = 0; i < 3; i++)
		b[i] = l[i] = ulen(x->s[i]);
	b[3] = x->curve & 15;
	b[4] = x->test;
	b[5] = x->err;
	b[6] = fl;
	b[7] = fl >> 8;
	for (i = 0; i < 3; n += l[i++])
		memcpy(b + n, x->s[i], l[i]);
	return n;
}

static jobject javaBean(JNIEnv *env, const char *cls, unsigned char *b, int n)
{
	jobject o = jnew(env, cls);
	(*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), "SetData", "([B)V"),
			jbytes(env, b, n));
	return o;
}

/* ======================== 测试过程 ======================== */
static const int ORDER[] = { 20, 34, 30, 28, 21, 24, 32, 13, 10 };	/* 由易到难的测试视图 */

static Item *stepItem(void)
{
	int k = T.q[T.pos];
	return it + T.items[k < 0 ? -1 - k : k];
}

static int field(int type)	/* 选项比较的内容：0 问题 1 答案 3 图片 */
{
	return type == 30 || type == 32 ? 3 : type == 28 || type == 34 ? 0 : 1;
}

static int value(Item *x, int f, const char **p)
{
	*p = f == 3 ? x->m[0].p : x->s[f];
	return f == 3 ? x->m[0].n : *p ? (int)strlen(*p) : 0;
}

static int same(Item *a, Item *b, int f)
{
	const char *p, *q;
	int n = value(a, f, &p);
	return n == value(b, f, &q) && !memcmp(p, q, n);
}

static int choices(Item *x, int f, int *out)	/* 同表中内容不同的干扰项(最多 3 个，随机) */
{
	int i, j, k, n = 0, *c = malloc(nIt * sizeof *c);
	const char *p;
	for (i = 0; i < nIt; i++)
		if (!it[i].del && it[i].tbl == x->tbl && value(it + i, f, &p) && !same(it + i, x, f))
			c[n++] = i;
	for (i = k = 0; i < n && k < 3; i++) {
		j = i + rand() % (n - i);
		out[k] = c[j];
		c[j] = c[i];
		for (j = 0; j < k && !same(it + out[j], it + out[k], f); j++)
			;
		k += j == k;
	}
	free(c);
	return k;
}

static int usable(Item *x, int type)
{
	int f = field(type), tmp[3], i;
	const char *p;
	if (type == 10)
		return 1;
	if (T.tbl != T_ENGLISH
		|| (type == 21 && !(T.enable & 1))
		|| (type == 13 && !(T.enable & 2))
		|| ((type == 24 || type == 32) && !(T.enable & 4))
		|| ((type == 24 || type == 32) && !x->m[1].n)
		|| (type == 28 && !x->s[1])
		|| (type == 34 && !x->m[0].n))
		return 0;
	if (type == 13) {
		for (i = 0; x->s[0][i] && isprint((unsigned char)x->s[0][i]); i++)
			;
		return !x->s[0][i] && i <= INPUT_MAX;
	}
	return value(x, f, &p) && choices(x, f, tmp);
}

static void prepare(void)	/* 定出当前步骤的视图类型与选项 */
{
	int k = T.q[T.pos], can[9], n = 0, i, d[3], nd;
	Item *x = stepItem();
	memset(T.sel, -1, sizeof T.sel);
	T.result = 0;
	if (k < 0) {
		T.type = 0;	/* 新词先浏览 */
		return;
	}
	for (i = 0; i < 9; i++)
		if (usable(x, ORDER[i]))
			can[n++] = ORDER[i];
	T.type = can[(k + x->curve + T.tries[k]) % n];
	if (T.type == 10 || T.type == 13)
		return;
	nd = choices(x, field(T.type), d);
	T.result = rand() % (nd + 1);
	for (i = 0; i < nd + 1; i++)
		T.sel[i] = i == T.result ? x - it : d[i - (i > T.result)];
}

static void startGroup(int g)	/* 先浏览本组没学过的，再逐个测试 */
{
	int k, first = g * GROUP, last = first + GROUP < T.n ? first + GROUP : T.n;
	T.group = g;
	T.nq = T.pos = 0;
	T.q = realloc(T.q, 2 * GROUP * sizeof *T.q);
	for (k = first; k < last; k++)
		if (!it[T.items[k]].test)
			T.q[T.nq++] = -1 - k;
	for (k = first; k < last; k++)
		T.q[T.nq++] = k;
	prepare();
}

static jobject stepBean(JNIEnv *env)
{
	unsigned char b[1024] = { 0 };
	int k = T.q[T.pos];
	Item *x = stepItem();
	k = k < 0 ? -1 - k : k;
	b[0] = x->m[1].n > 0;
	b[1] = x->m[0].n > 0;
	b[2] = x->m[2].n > 0;
	b[4] = T.dataType;
	b[5] = T.type;
	b[6] = T.group + 1;
	b[7] = T.groups;
	b[8] = T.ended;
	b[9] = T.result;
	b[12] = k;
	b[13] = k >> 8;
	b[14] = T.n;
	b[15] = T.n >> 8;
	return javaBean(env, "com/alrelor/android/app/recite/bean/NoteViewBean", b, 16 + infoBytes(b + 16, x));
}

static void endTest(void)
{
	free(T.items);
	free(T.missed);
	free(T.tries);
	free(T.q);
	memset(&T, 0, sizeof T);
}

RJ(jobject, ViewTest_1Begin)(ENV, jint enable)
{
	endTest();
	if (!nView)
		return NULL;
	T.n = nView;
	T.items = malloc(nView * sizeof *T.items);
	memcpy(T.items, view, nView * sizeof *T.items);
	T.missed = calloc(nView, sizeof *T.missed);
	T.tries = calloc(nView, sizeof *T.tries);
	T.tbl = table;
	T.enable = enable;
	T.dataType = viewType;
	T.groups = (nView + GROUP - 1) / GROUP;
	startGroup(0);
	return stepBean(env);
}

/* 记下当前步骤的结果(按记忆曲线排下次复习)，给出下一步；全部完成为 null */
RJ(jobject, ViewTest_1Save)(ENV, jboolean ok)
{
	int k;
	Item *x;
	if (!T.items)
		return NULL;
	k = T.q[T.pos];
	x = stepItem();
	if (T.type) {
		x->test += x->test < 255;
		T.tries[k]++;
		if (!ok) {
			x->err += x->err < 255;
			x->flags |= F_PRE_ERROR;
			x->curve = 0;
			T.missed[k] = 1;
			if (T.tbl != T_CHECK) {	/* 答错的本组最后再来一次 */
				T.q = realloc(T.q, (T.nq + 1) * sizeof *T.q);
				T.q[T.nq++] = k;
			}
		} else if (!T.missed[k]) {
			x->curve += x->curve < 15;
			x->flags &= ~F_PRE_ERROR;
		}
		x->due = now() + DAYS[x->curve] * 86400LL;
		if (x->tbl == T_QA && x->curve > 0)
			x->tbl = T_CHECK;	/* 记住了的问答交给家长检查 */
		saveDB();
	}
	T.ended = 0;
	if (++T.pos == T.nq) {
		if (T.group + 1 == T.groups) {
			endTest();	/* 全部学完 */
			return NULL;
		}
		startGroup(T.group + 1);
		T.ended = 1;	/* 上一组已学完 */
	} else
		prepare();
	return stepBean(env);
}

RJ(void, ViewTest_1Release)(ENV) { endTest(); }

/* NoteViewBean 的 native 方法都作用于当前步骤 */
NV(jbyteArray, LoadMediaData)(ENV, jint type)
{
	Item *x;
	if (!T.items || (type != F_IMG && type != F_MP3 && type != F_OTHER))
		return NULL;
	x = stepItem();
	return jbytes(env, x->m[type >> 1].p, x->m[type >> 1].n);	/* 1 图片 2 声音 4 其它 */
}

NV(jstring, LoadStringForSelect)(ENV, jint i)
{
	if (!T.items || i < 0 || i > 3 || T.sel[i] < 0)
		return NULL;
	return jstr(env, it[T.sel[i]].s[field(T.type) == 1]);
}

NV(jbyteArray, LoadImgDataForSelect)(ENV, jint i)
{
	if (!T.items || i < 0 || i > 3 || T.sel[i] < 0)
		return NULL;
	return jbytes(env, it[T.sel[i]].m[0].p, it[T.sel[i]].m[0].n);
}

/* 拼写第 n 个字符时可选的键(InputTextView 的 14 个字母键)：正确字符加不同的小写字母 */
NV(jbyteArray, GetInputAsciiChars)(ENV, jint n)
{
	char keys[KEYS], l;
	const char *q;
	int i, j, c;
	if (!T.items || !(q = stepItem()->s[0]) || n < 0 || n >= (int)strlen(q))
		return NULL;
	c = (unsigned char)q[n];
	for (i = 0, j = c + n * 3; i < KEYS; i++) {
		l = 'a' + j++ % 26;
		if (l == tolower(c))
			l = 'a' + j++ % 26;
		keys[i] = i == (c + n) % KEYS ? c : l;
	}
	return jbytes(env, keys, KEYS);
}

/* ======================== ReciteJni ======================== */
RJ(jint, openDB)(ENV, jstring path)
{
	char *s = cstr(env, path);
	snprintf(dbPath, sizeof dbPath, "%s", s);
	free(s);
	srand(time(NULL));
	endTest();
	loadDB();
	return nIt;
}

RJ(void, InitTable)(ENV, jint t) { table = t; }

RJ(void, NoEnglish_1Init_1for_1Add)(ENV) { table = T_QA; }

RJ(void, NoEnglish_1Init_1for_1List)(ENV) { table = T_QA; }

RJ(void, NoEnglish_1Init_1for_1Study_1Nomal)(ENV) { table = T_QA; }

RJ(jboolean, Add_1Begin)(ENV) { return *dbPath != 0; }

RJ(void, Add_1End)(ENV) { saveDB(); }

RJ(void, Add_1Word)(ENV, jstring q, jstring a, jstring ps, jbyteArray img, jbyteArray mp3)
{
	addItem(env, q, a, ps, img, mp3);
}

RJ(void, NoEnglish_1AddQA_1Word)(ENV, jstring q, jstring a) { addItem(env, q, a, NULL, NULL, NULL); }

/* 答案留空：显示时由汉语词典给出 */
RJ(void, NoEnglish_1AddQA_1FromDict)(ENV, jstring q) { addItem(env, q, NULL, NULL, NULL, NULL); }

RJ(void, Debug_1Test_1PassADay)(ENV) { passed += 86400; }

RJ(jint, CheckStudyEndAndReLoadAll)(ENV)
{
	endTest();
	return loadView(1);
}

RJ(jint, View_1DataType)(ENV) { return viewType; }

RJ(jint, View_1Count)(ENV) { return nView; }

RJ(jint, View_1LoadData)(ENV, jint type) { return loadView(type); }

RJ(void, View_1Release)(ENV) { nView = 0; }

RJ(jobject, View_1ItemData)(ENV, jint i)
{
	unsigned char b[1024];
	if (i < 0 || i >= nView)
		return NULL;
	return javaBean(env, "com/alrelor/android/app/recite/bean/NoteInfoBean", b, infoBytes(b, it + view[i]));
}

RJ(jint, View_1Item_1Delete)(ENV, jint i)
{
	if (i < 0 || i >= nView)
		return nView;
	freeItem(it + view[i]);
	memmove(view + i, view + i + 1, (--nView - i) * sizeof *view);
	saveDB();
	return nView;
}

RJ(jint, NoEnglish_1QA_1Check_1View_1Load)(ENV)
{
	table = T_CHECK;
	return loadView(1);
}

RJ(void, NoEnglish_1QA_1Check_1Restore)(ENV)	/* 不满意：检查表的项回到问答表重新记忆 */
{
	int i;
	for (i = 0; i < nIt; i++)
		if (!it[i].del && it[i].tbl == T_CHECK) {
			it[i].tbl = T_QA;
			it[i].curve = 0;
			it[i].due = 0;
		}
	saveDB();
}

RJ(void, NoEnglish_1QA_1Check_1ClearAll)(ENV) { deleteWhere(T_CHECK); }
