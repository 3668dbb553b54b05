/*
 * Stand-in for the direct-I/O native library (WinDirectIO64.so).
 *
 * The real library does not exist here. This one offers the seven calls that directio.DirectIO
 * maps through JNA and does the work on a file or block device with open/pread/pwrite (no
 * O_DIRECT). Paths arrive as JNA WStrings (wchar_t, 4 bytes on Linux); booleans are returned as
 * int. readDirect/writeDirect take a byte offset into the file and succeed only when every byte
 * is transferred. clockDriveSectorRead returns milliseconds, or -1 on failure. getLastError
 * returns the errno of the last failed call (EIO for a short transfer).
 */
#include <errno.h>
#include <fcntl.h>
#include <stdint.h>
#include <time.h>
#include <unistd.h>
#include <wchar.h>

static int drive = -1;
static int sector_size = 512;
static int last_error;

/* wchar_t to UTF-8; JNA copies UTF-16 units one per wchar_t, so surrogate pairs are joined here.
   0 when the path does not fit */
static int to_utf8(const wchar_t *w, char *out, size_t size) {
    size_t n = 0;
    for (; *w; w++) {
        uint32_t c = (uint32_t) *w;
        if (c >= 0xD800 && c < 0xDC00 && w[1] >= 0xDC00 && w[1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + ((uint32_t) *++w - 0xDC00);
        int len = c < 0x80 ? 1 : c < 0x800 ? 2 : c < 0x10000 ? 3 : 4;
        if (n + len >= size) return 0;
        if (len == 1) { out[n++] = (char) c; continue; }
        for (int i = len - 1; i > 0; i--) out[n + i] = (char) (0x80 | ((c >> (6 * (len - 1 - i))) & 0x3F));
        out[n] = (char) (((0xFF00 >> len) & 0xFF) | (c >> (6 * (len - 1))));
        n += len;
    }
    out[n] = 0;
    return 1;
}

static int open_path(const wchar_t *path, int flags) {
    char p[4096];
    if (!to_utf8(path, p, sizeof p)) { errno = ENAMETOOLONG; return -1; }
    return open(p, flags);
}

static int fail(int code) { last_error = code; return 0; }

static int transfer(const wchar_t *path, char *buffer, int offset, int bytes, int writing) {
    int fd = open_path(path, writing ? O_WRONLY : O_RDONLY);
    if (fd < 0) return fail(errno);
    ssize_t n = writing ? pwrite(fd, buffer, bytes, offset) : pread(fd, buffer, bytes, offset);
    int code = n < 0 ? errno : EIO;
    close(fd);
    return n == bytes ? 1 : fail(code);
}

int readDirect(const wchar_t *path, char *buffer, int offset, int bytes) {
    return transfer(path, buffer, offset, bytes, 0);
}

int writeDirect(const wchar_t *path, char *buffer, int offset, int bytes) {
    return transfer(path, buffer, offset, bytes, 1);
}

void closeDrive(void) {
    if (drive >= 0) close(drive);
    drive = -1;
}

int openDrive(const wchar_t *name, int sectorSize) {
    if (sectorSize <= 0) return fail(EINVAL);
    closeDrive();
    drive = open_path(name, O_RDONLY);
    if (drive < 0) return fail(errno);
    sector_size = sectorSize;
    return 1;
}

int64_t getDriveSectorCount(void) {
    off_t size = drive < 0 ? -1 : lseek(drive, 0, SEEK_END);
    if (size < 0) { fail(drive < 0 ? EBADF : errno); return -1; }
    return size / sector_size;
}

double clockDriveSectorRead(int64_t sector) {
    char buffer[sector_size];
    struct timespec start, end;
    clock_gettime(CLOCK_MONOTONIC, &start);
    ssize_t n = drive < 0 ? -1 : pread(drive, buffer, sector_size, (off_t) sector * sector_size);
    clock_gettime(CLOCK_MONOTONIC, &end);
    if (n != sector_size) { fail(drive < 0 ? EBADF : n < 0 ? errno : EIO); return -1; }
    return (end.tv_sec - start.tv_sec) * 1e3 + (end.tv_nsec - start.tv_nsec) / 1e6;
}

int getLastError(void) {
    return last_error;
}
