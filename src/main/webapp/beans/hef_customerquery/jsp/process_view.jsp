<%-- process_view does its work and redirects to the view; nothing is rendered here. --%>
