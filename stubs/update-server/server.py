# STAND-IN for the update server that Tools > Update asks (Updater.UPDATE_PATH, or the setting
# Update Server). It offers one build of the program, the jar named on the command line:
# /autoUpdate.php answers as Updater reads it, nine download paths and then nine build times
# (entry 0 is that jar, with its modification time in milliseconds; the other eight offer
# nothing), and /h2m.jar sends the jar.
# Usage: python3 stubs/update-server/server.py PORT JAR
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        jar = self.server.jar
        if self.path == "/autoUpdate.php":
            host, port = self.server.server_address[:2]
            paths = ["http://%s:%d/h2m.jar" % (host, port)] + [""] * 8
            times = [str(int(os.path.getmtime(jar) * 1000))] + ["0"] * 8
            self.send(("\n".join(paths + times) + "\n").encode(), "text/plain")
        elif self.path == "/h2m.jar":
            with open(jar, "rb") as f:
                self.send(f.read(), "application/java-archive")
        else:
            self.send_error(404)

    def send(self, body, kind):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    server.jar = sys.argv[2]
    server.serve_forever()
