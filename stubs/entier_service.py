#!/usr/bin/env python3
"""Stand-in for the driver's EnTier service on 127.0.0.1:4005.

Requests are 512 bytes, replies 1030: byte 0 the status (0 success, 1 failure, 4 status),
bytes 1-3 change counters, byte 5 the packet count, payload from byte 6 (two 512-byte blocks).
Request byte 0 is the type: 0x10 arbiter lock/unlock, 4 sync, 1 read log, 2 command.
It answers from the data folder named by ENM_DATA (see ecmd.py); statistics and commands go
through the native library stand-in given as the first argument (belbeto64.so).
Usage: entier_service.py <belbeto64.so>
"""
import ctypes
import os
import socketserver
import struct
import sys
import threading

sys.path.insert(0, os.path.dirname(os.path.realpath(__file__)))
import ecmd  # noqa: E402

PORT = 4005
VERSION = 100
ARBITER_LOCKED, FAILED_ON_DEVICE, BAD_REQUEST = 0x0b, 0x08, 0x05
library = ctypes.CDLL(sys.argv[1]) if __name__ == "__main__" else None
arbiter = {"holder": None}
lock = threading.Lock()


def reply(status, payload=b"", packets=1, error=0):
    changes = int(ecmd.State(os.environ["ENM_DATA"]).glob.get("changes", "0")) & 0xff
    data = bytearray(1030)
    data[0:6] = bytes([status, 0, changes, changes, 0, packets])
    data[6:6 + len(payload)] = payload[:1024]
    if status == 1:
        data[6] = error
    return bytes(data)


def vsp_reference():
    result = ctypes.create_string_buffer(4 + 16 * 1024 + 4)
    library.belbeToScanInit(None, result)
    count = struct.unpack_from("<i", result.raw, 4 + 16 * 1024)[0]
    return result.raw[4 + 64 * (count - 1) + 6:4 + 64 * count]


def native(function, size, offset, tdisk):
    """Calls a stats function with (target, tDisk) arguments; the result's array, or None."""
    args = ctypes.create_string_buffer(vsp_reference().ljust(64, b"\0") + bytes([tdisk]), 65)
    result = ctypes.create_string_buffer(size)
    if getattr(library, function)(args, result) != 1:
        return None
    return result.raw[offset:]


def sync():
    state = ecmd.State(os.environ["ENM_DATA"])
    data = bytearray(1024)
    # bytes 6 and 7 stay 0: the activity logger is off and no licence is installed
    struct.pack_into("<i", data, 10, VERSION)
    tiers = state.all("tier")
    data[24], data[25] = len(tiers), len(state.all("vdrive"))
    data[26] = sum(1 for d in state.drives if d[ecmd.VENDOR] != ecmd.VENDOR_NAME)
    for slot in range(10):
        data[42 + 48 * slot] = 0xff
    for s in tiers:
        record = 42 + 48 * int(s["t"])
        disk = state.drive(int(s["drive"]))
        struct.pack_into("<biqhBhbbb", data, record, 0, int(s["t"]), int(disk[ecmd.SECTORS]) * int(disk[ecmd.BYTES]),
                         int(disk[ecmd.SECTSIZE]), int(s["mode"]), int(s["pagesize"]) // 512, int(s["drive"]),
                         int(s["fast"]), int(s["slow"]))
    return reply(4, bytes(data))


def read_log(log, tdisk, page):
    if log == 0xa1:
        return reply(0)
    if log == 166:
        payload = native("belbeToGetStatsMegaBytes" if page == 2 else "belbeToGetStatsCounters", 8 + 1024, 8, tdisk)
    elif log == 165:
        promotes = native("belbeToGetStatsPromotes", 4 + 512, 4, tdisk)
        payload = promotes and promotes[:256] + bytes(256) + promotes[256:]
    elif log == 180:
        payload = native("belbeToGetStatsPromoteQueue", 4 + 1024, 4, tdisk)
    else:
        return reply(1, error=BAD_REQUEST)
    return reply(0, payload) if payload is not None else reply(1, error=FAILED_ON_DEVICE)


def command(request):
    blocks = request[1]
    text = request[2:92].split(b"\0")[0]
    args = ctypes.create_string_buffer(vsp_reference().ljust(64, b"\0") + text.ljust(90, b"\0") + bytes([blocks]), 155)
    result = ctypes.create_string_buffer(4 + 16 * 1024 + 4)
    if library.belbeToExecuteCommand(args, result) != 1:
        return [reply(1, error=FAILED_ON_DEVICE)]
    output = result.raw[4:4 + 16 * 1024]
    packets = max(1, (blocks + 1) // 2)
    return [reply(0, output[1024 * i:1024 * (i + 1)], packets) for i in range(packets)]


class Connection(socketserver.BaseRequestHandler):
    def handle(self):
        try:
            while True:
                request = b""
                while len(request) < 512:
                    chunk = self.request.recv(512 - len(request))
                    if not chunk:
                        return
                    request += chunk
                for answer in self.answer(request):
                    self.request.sendall(answer)
        finally:
            with lock:
                if arbiter["holder"] is self:
                    arbiter["holder"] = None

    def answer(self, request):
        with lock:
            if request[0] == 0x10:
                if request[1] == 1 and arbiter["holder"] not in (None, self):
                    return [reply(1, error=ARBITER_LOCKED)]
                arbiter["holder"] = self if request[1] == 1 else None
                return [reply(0)]
            if request[0] == 4:
                return [sync()]
            if request[0] == 1:
                return [read_log(request[1], request[2], request[3])]
            if request[0] == 2:
                return command(request)
            return [reply(1, error=BAD_REQUEST)]


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


if __name__ == "__main__":
    with Server(("127.0.0.1", PORT), Connection) as server:
        print("EnTier service stand-in listening on 127.0.0.1:%d" % PORT, flush=True)
        server.serve_forever()
